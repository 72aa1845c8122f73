/*
 * Row view in a place list, with a title label and a divider image located in initializeViews.
 * setTitle calls init() first, so the title can be set before the view has been attached anywhere,
 * in the same pattern the catalog view uses.
 */
package com.elnotor.coral.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotor.coral.view.CoralView;

import ru.nortevel.coral.R;

public class CoralPlaceItemView extends CoralView {

  private TextView mTitleTextView;
  private ImageView mDividerImageView;

  public CoralPlaceItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public CoralPlaceItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CoralPlaceItemView(Context context) {
    super(context);
  }

  @Override
  protected void initializeViews() {
    super.initializeViews();

    mTitleTextView = (TextView) findViewById(R.id.title_text_view);
    mDividerImageView = (ImageView) findViewById(R.id.divider_image_view);
  }

  public void setTitle(CharSequence title) {
    init();
    mTitleTextView.setText(title);
  }
}
