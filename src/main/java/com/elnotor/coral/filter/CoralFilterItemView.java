/*
 * A list row that shows a title with an optional blue check at its right edge; CoralFilterView
 * builds one for each text entry and checks the chosen row.
 */
package com.elnotor.coral.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnotor.coral.view.CoralView;

import ru.nortevel.coral.R;

public class CoralFilterItemView extends CoralView {

    private TextView mTextView;

    public CoralFilterItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralFilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralFilterItemView(Context context) {
        super(context);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();

        // setTitle and hideCheckImage depend on this lookup having set mTextView.
        mTextView = (TextView)findViewById(R.id.title_text_view);
    }

    public void setTitle(CharSequence title){
        // Make sure the views are initialized.
        init();
        mTextView.setText(title);
    }

    public void hideCheckImage(boolean hidden){
        // Make sure the views are initialized.
        init();
        if(hidden){
            // Zero resource ids clear all four compound drawables; otherwise only the right slot
            // gets the check.
            mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        else{
            mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_blue, 0);
        }
    }
}
