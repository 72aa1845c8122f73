/*
 * Fragment that shows a concept's title and a scrollable description, with a button that dismisses
 * it. The setters only store the strings, and initializeViews copies them into the text views when
 * the views are built. A title or description set after that point is therefore not shown. The
 * background changes with orientation.
 */
package com.elnotor.coral.catalog;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnotor.coral.fragment.CoralBaseFragment;

import ru.nortevel.coral.R;

public class CoralConceptDetailFragment extends CoralBaseFragment implements View.OnClickListener {

    private ViewGroup mRootViewGroup;

    private TextView mTitleTextView;

    private TextView mDescriptionTextView;

    private Button mButton;

    private String mTitle;

    private String mDescription;

    @Override
    public void onClick(View v) {
        if (v == mButton) {
            dismissCoralFragment(null, false);
        }
    }

    @Override
    protected void initializeViews(View v) {
        super.initializeViews(v);
        mRootViewGroup = (ViewGroup) v.findViewById(R.id.root_frame_layout);
        mTitleTextView = (TextView) v.findViewById(R.id.title_text_view);
        mDescriptionTextView = (TextView) v.findViewById(R.id.description_text_view);
        // Lets a long description scroll inside its own TextView instead of being cut off.
        mDescriptionTextView.setMovementMethod(new ScrollingMovementMethod());
        mButton = (Button) v.findViewById(R.id.button);
        mButton.setOnClickListener(this);
        // The stored strings are applied only here, so setTitle and setDescription must run before
        // the views are built.
        mTitleTextView.setText(mTitle);
        mDescriptionTextView.setText(mDescription);
    }

    @Override
    protected void updateOrientation(boolean portrait) {
        super.updateOrientation(portrait);
        // Uses the root frame layout inherited from CoralBaseFragment and picks the portrait
        // background variant when portrait is true.
        mRootFrameLayout.setBackgroundResource(portrait ? R.drawable.ic_background_present_portrait : R.drawable.ic_background_present);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
}
