/*
 * View-based version of the concept detail screen: a title, a scrollable description and a button
 * that asks the parent view to dismiss it. Unlike the fragment version, the setters write straight
 * into the text views. Each setter calls the inherited init() before touching the views that
 * initializeViews looks up.
 */
package com.elnotor.coral.catalog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnotor.coral.view.CoralView;

import ru.nortevel.coral.R;

public class CoralConceptDetailView extends CoralView implements View.OnClickListener {

    private TextView mTitleTextView;

    private TextView mDescriptionTextView;

    private Button mButton;

    public CoralConceptDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralConceptDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralConceptDetailView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        if (v == mButton) {
            // Closing goes through the parent view, so this view must already be attached to a
            // parent when the button is tapped.
            getParentView().dismissCoralView();
        }
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();
        mTitleTextView = (TextView) findViewById(R.id.title_text_view);
        mDescriptionTextView = (TextView) findViewById(R.id.description_text_view);
        // Long descriptions scroll inside the TextView.
        mDescriptionTextView.setMovementMethod(new ScrollingMovementMethod());
        mButton = (Button) findViewById(R.id.button);
        mButton.setOnClickListener(this);
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle) {
        super.initialize(attrs, defStyle);
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    public void setTitle(String title) {
        // Calls init() before the text view is used, so the title can be set on a freshly created
        // view.
        init();
        mTitleTextView.setText(title);
    }

    public void setDescription(String description) {
        // Same as setTitle: init() runs first so the description view is available.
        init();
        mDescriptionTextView.setText(description);
    }
}
