/*
 * A tab-bar item with a background image, an icon and a title, inflated from tabbar_view into
 * itself. Each of the three has a normal and an active resource id, and setActive applies one set
 * or the other. The attribute constructor reads these ids from TabbarOptions. The code constructor
 * uses one image and the text_tabbar colour for both states.
 */
package com.elnotor.coral.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.nortevel.coral.R;

public class CoralTabbarView extends FrameLayout {

    public CoralTabbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralTabbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tabbar_view, this, true);

        mBackgroundImageView = (ImageView) findViewById(R.id.background_image_view);
        mImageView = (ImageView) findViewById(R.id.image_view);
        mTextView = (TextView) findViewById(R.id.text_view);

        // Attributes that are absent read as 0; text_color must be given, since getColor is called
        // on its id below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabbarOptions);
        mImageId = a.getResourceId(R.styleable.TabbarOptions_image, 0);
        mActiveImageId = a.getResourceId(R.styleable.TabbarOptions_active_image, 0);

        mBackgroundImageId = a.getResourceId(R.styleable.TabbarOptions_background_image, 0);
        mActiveBackgroundImageId = a.getResourceId(R.styleable.TabbarOptions_active_background_image, 0);

        mTextColorId = a.getResourceId(R.styleable.TabbarOptions_text_color, 0);
        mActiveTextColorId = a.getResourceId(R.styleable.TabbarOptions_active_text_color, 0);

        mImageView.setImageResource(mImageId);
        mTextView.setText(a.getString(R.styleable.TabbarOptions_title));
        // The view starts in the normal look, with mActive still null until setActive is called.
        mTextView.setTextColor(getContext().getResources().getColor(mTextColorId));
        a.recycle();
    }

    /**
     * Sets only the title and image. The image and the layout's text colour are state lists that
     * show the active look by themselves, so setActive keeps both; the background ids stay 0.
     */
    public CoralTabbarView(Context context, CharSequence title, int image) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tabbar_view, this, true);

        mBackgroundImageView = (ImageView) findViewById(R.id.background_image_view);
        mImageView = (ImageView) findViewById(R.id.image_view);
        mTextView = (TextView) findViewById(R.id.text_view);
        mTextView.setText(title);
        mImageView.setImageResource(image);
        mImageId = mActiveImageId = image;
        mTextColorId = mActiveTextColorId = R.color.text_tabbar;
    }

    private ImageView mBackgroundImageView;
    private int mBackgroundImageId;
    private int mActiveBackgroundImageId;
    private ImageView mImageView;
    private TextView mTextView;
    private int mImageId;
    private int mActiveImageId;
    private int mTextColorId;
    private int mActiveTextColorId;
    /**
     * A Boolean object: getActive returns null before the first setActive, and setActive must get
     * a non-null value because it is unboxed in the if.
     */
    private Boolean mActive;

    public Boolean getActive() {
        return mActive;
    }

    /**
     * A background id of 0, as from the code constructor, makes setImageResource clear the
     * background image.
     */
    public void setActive(Boolean active) {
        mActive = active;
        if (active) {
            mImageView.setImageResource(mActiveImageId);
            mBackgroundImageView.setImageResource(mActiveBackgroundImageId);
            mTextView.setTextColor(getContext().getResources().getColorStateList(mActiveTextColorId));
        } else {
            mImageView.setImageResource(mImageId);
            mBackgroundImageView.setImageResource(mBackgroundImageId);
            mTextView.setTextColor(getContext().getResources().getColorStateList(mTextColorId));
        }
    }
}
