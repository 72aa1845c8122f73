/*
 * Shows one office's address and phone as the map info window for CoralContactView, which creates
 * a single instance and refills it for each marker through setOffice.
 */
package com.elnotor.coral.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnotor.coral.model.CoralOffice;
import com.elnotor.coral.view.CoralView;

import ru.nortevel.coral.R;

public class CoralPopoverView extends CoralView implements View.OnClickListener {
    private TextView mTitleTextView;
    private Button mPhoneButton;

    public CoralPopoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralPopoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralPopoverView(Context context) {
        super(context);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();
        mTitleTextView = (TextView) findViewById(R.id.title_text_view);
        mPhoneButton = (Button) findViewById(R.id.phone_button);
        mPhoneButton.setOnClickListener(this);
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle) {
        super.initialize(attrs, defStyle);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    public void setOffice(CoralOffice office) {
        // init() runs before the fields are written and requestLayout runs after, so the popover
        // is measured again for the new address and phone lengths.
        init();
        mTitleTextView.setText(office.getAddress());
        mPhoneButton.setText(office.getPhone());
        requestLayout();
    }
}
