/*
 * Base layout for screens. newInstance inflates a layout chosen from the class name, and init runs
 * initializeViews once, either after the first measure or when called directly. Views form a chain
 * through a strong reference to the child and a weak reference to the parent. The navigation
 * methods and the did... hooks are empty here for subclasses. didRemoveFromParentView cancels
 * Volley requests tagged with the class's simple name.
 */
package com.elnotor.coral.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elnotor.coral.volley.CoralAPIClient;

import java.lang.ref.WeakReference;
import java.util.Date;

public class CoralView extends RelativeLayout {

    protected String TAG;
    protected boolean mInit;

    public CoralView(Context context) {
        super(context);
        TAG = this.getClass().getSimpleName();
        // initialize runs inside the constructor, before a subclass's own field initializers, so
        // an explicit initializer in a subclass would overwrite values set there.
        this.initialize(null, 0);
    }

    public CoralView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TAG = this.getClass().getSimpleName();
        this.initialize(attrs, 0);
    }

    public CoralView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TAG = this.getClass().getSimpleName();
        this.initialize(attrs, defStyle);
    }

    /**
     * The layout name comes from the class name: split at capitals, every word lowercased and
     * joined by underscores. For example, CoralNewsView gives coral_news_view.
     */
    public static CoralView newInstance(Context context, Class<? extends CoralView> cl, ViewGroup root) {
        CoralView result = null;
        Date startDate = new Date();
        // The lookahead split keeps each capital, so consecutive capitals split one by one:
        // CoralURLView gives coral_u_r_l_view.
        String[] words = cl.getSimpleName().split("(?=\\p{Upper})");
        String layout_name = words[0].toLowerCase();
        for (int i = 1; i < words.length; i++) {
            layout_name = layout_name + "_" + words[i].toLowerCase();
        }
        // getIdentifier returns 0 when no layout has that name, hence the check below.
        int layout = context.getResources().getIdentifier(layout_name, "layout", context.getPackageName());
        if (layout == 0) {
            throw new RuntimeException("layout " + layout_name + " doesn't exist");
        }
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // An inflation error, or a root that is no CoralView, is raised with its cause.
            result = (CoralView) inflater.inflate(layout, root, false);
        } catch (Exception e) {
            throw new RuntimeException("layout " + layout_name + " can't be inflated", e);
        }
        Date finishDate = new Date();
        // Logs the inflation time in milliseconds at verbose level.
        Log.v("Initialize " + cl.getSimpleName(), ": time - " + (finishDate.getTime() - startDate.getTime()));
        return result;
    }

    public static CoralView newInstance(Context context, Class<? extends CoralView> cl) {
        return newInstance(context, cl, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // init after super.onMeasure, so initializeViews runs at the first measure; mInit makes
        // later passes skip it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.init();
    }

    public void init() {
        // Skipped in the layout editor, and run at most once per instance.
        if (this.isInEditMode() == false && mInit == false) {
            this.initializeViews();
            mInit = true;
        }
    }

    protected void initializeViews() {

    }

    protected void initialize(AttributeSet attrs, int defStyle) {
        mInit = false;
    }

    /**
     * A weak reference does not keep the parent reachable, while the child is held strongly
     * through mChildView.
     */
    protected WeakReference<CoralView> mParentViewWeakReference;

    /**
     * setParentView must be called first, since the reference field is null until then; the result
     * is null once the parent has been collected.
     */
    public CoralView getParentView() {
        return mParentViewWeakReference.get();
    }

    public void setParentView(CoralView parentView) {
        mParentViewWeakReference = new WeakReference<CoralView>(parentView);
    }

    protected CoralView mChildView;

    public CoralView getChildView() {
        return mChildView;
    }

    /**
     * Both refreshData and reloadData only ensure initialization here.
     */
    public void refreshData() {
        this.init();
    }
    
    public void reloadData() {
       this.init();
    }

    public boolean hasChildView() {
        return mChildView != null;
    }

    public void pushCoralView(CoralView view) {

    }

    public void popCoralView() {

    }

    public void presentCoralView(CoralView view) {

    }

    public void dismissCoralView() {

    }

    protected void didAddCoralView() {

    }

    protected void didRemoveCoralView() {

    }

    protected void didRemoveFromParentView() {
        // Cancel pending Volley requests tagged with this view
        CoralAPIClient.getInstance().getRequestQueue().cancelAll(TAG);
    }

    protected void didAddToParentView() {

    }

    public void updateAlpha(float alpha) {

    }
}
