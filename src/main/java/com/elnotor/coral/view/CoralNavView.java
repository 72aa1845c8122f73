/*
 * Shows one child CoralView at a time in one of two containers. Push and pop use the push
 * container, and present and dismiss use the present container, each pair with its own animation.
 * mAnimationView records the container chosen by the last call, and the add and remove paths use
 * it, so every public call sets it just before acting. After a push animation ends, the main view
 * group is hidden, and pop makes it visible again before the child animates out.
 */
package com.elnotor.coral.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import ru.nortevel.coral.R;

public class CoralNavView extends CoralView implements Observer {

    /**
     * True while an add or remove animation runs. Animated calls made during that time are
     * ignored and change nothing, so the running animation ends in the container it began in.
     */
    protected boolean mAnimating;

    public CoralNavView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralNavView(Context context) {
        super(context);
    }

    protected ViewGroup mPushView;
    protected ViewGroup mPresentView;
    protected TextView mTitleTextView;
    protected ViewGroup mMainViewGroup;

    /**
     * Any of these may be null if the layout lacks that id, which is why mMainViewGroup and
     * mTitleTextView are null-checked later.
     */
    @Override
    protected void initializeViews() {
        super.initializeViews();
        mPushView = (ViewGroup) findViewById(R.id.push_view);
        mPresentView = (ViewGroup) findViewById(R.id.present_view);
        mMainViewGroup = (ViewGroup) findViewById(R.id.main_view_group);
        mTitleTextView = (TextView) findViewById(R.id.title_text_view);
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle) {
        super.initialize(attrs, defStyle);
    }

    @Override
    public void pushCoralView(CoralView view) {
        if (mAnimating) {
            return;
        }
        // Must be set before addCoralView, which adds the child to whatever mAnimationView names.
        mAnimationView = mPushView;
        addCoralView(view, R.anim.push);
    }

    @Override
    public void popCoralView() {
        if (mAnimating) {
            return;
        }
        if (mMainViewGroup != null) {
            // Made visible before the pop animation starts, so it is already showing beneath the
            // leaving child.
            mMainViewGroup.setVisibility(VISIBLE);
        }
        mAnimationView = mPushView;
        removeCoralView(R.anim.pop);
    }

    @Override
    public void presentCoralView(CoralView view) {
        if (mAnimating) {
            return;
        }
        mAnimationView = mPresentView;
        addCoralView(view, R.anim.present);
    }

    @Override
    public void dismissCoralView() {
        if (mAnimating) {
            return;
        }
        mAnimationView = mPresentView;
        removeCoralView(R.anim.dismiss);
    }

    @Override
    protected void didAddCoralView() {
        super.didAddCoralView();
        // Only a push hides the main group; a presented child leaves it visible.
        if (mAnimationView == mPushView && mMainViewGroup != null) {
            mMainViewGroup.setVisibility(GONE);
        }
    }

    @Override
    protected void didRemoveCoralView() {
        super.didRemoveCoralView();
        // Remove nested child views without animation before dropping our own child
        CoralView childView = this.mChildView;
        // removeCoralView(0) runs the nested view's didRemoveCoralView at once, which clears
        // deeper levels the same way and nulls its mChildView. getChildView then returns null, so
        // the loop ends after one pass.
        while (childView != null && childView instanceof CoralNavView) {
            ((CoralNavView) childView).removeCoralView(0);
            childView = childView.getChildView();
        }
        // Removes from the container named at this moment, so it must be the one the child was
        // added to.
        mAnimationView.removeView(this.mChildView);
        mChildView = null;
    }

    protected ViewGroup mAnimationView;

    /**
     * With anim 0 or less, the child is added and didAddCoralView runs at once, and
     * didAddToParentView is not called. With a positive anim, the child is added and linked at
     * once. didAddCoralView then runs when the animation ends, and the child's didAddToParentView
     * runs 250 ms after that. Nothing happens if an animation is already running.
     */
    protected void addCoralView(CoralView view, int anim) {
        if (anim > 0) {
            if (mAnimating == false) {
                mAnimating = true;
                mAnimationView.addView(view);
                mChildView = view;
                view.setParentView(this);
                Animation animation = AnimationUtils.loadAnimation(
                        this.getContext(), anim);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mAnimating = false;
                        didAddCoralView();
                        // The Handler binds to the looper of the thread running onAnimationEnd,
                        // and the runnable reads mChildView only when it fires, 250 ms later.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mChildView.didAddToParentView();
                            }
                        }, 250);
                    }
                });
                view.startAnimation(animation);
            }
        } else {
            mAnimationView.addView(view);
            mChildView = view;
            view.setParentView(this);
            didAddCoralView();
        }
    }

    /**
     * Does nothing without a child. Animated removal calls the child's didRemoveFromParentView
     * first, then detaches the child when the animation ends. With anim 0, the child is detached
     * at once and didRemoveFromParentView is not called.
     */
    protected void removeCoralView(int anim) {
        if (mChildView != null) {
            if (anim > 0) {
                if (mAnimating == false) {
                    mAnimating = true;
                    mChildView.didRemoveFromParentView();
                    Animation animation = AnimationUtils.loadAnimation(
                            this.getContext(), anim);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mAnimating = false;
                            didRemoveCoralView();
                        }
                    });
                    mChildView.startAnimation(animation);
                }
            } else {
                didRemoveCoralView();
            }
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
    }

    /**
     * init first, so the title view is looked up even if no measure pass has happened yet.
     */
    public void setTitle(CharSequence title) {
        this.init();
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    public void onTabbarClicked() {

    }
}
