/*
 * A panel with a title, a list of Parameters, a button and a progress bar that reports choices to
 * one OnItemParameterClickListener. initializeViews looks up the child views and connects the list
 * and button to this view, so the setters need it to have run first. A tap on the list updates the
 * adapter's current index and then passes the tapped Parameter on. A press on the button is
 * reported as a cancel.
 */
package com.elnotor.coral.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnotor.coral.view.CoralView;

import java.util.List;

import ru.nortevel.coral.R;

public class CoralParameterView extends CoralView implements
                                                  AdapterView.OnItemClickListener,
                                                  View.OnClickListener {

    private ListView mListView;
    private ParameterAdapter mAdapter;
    private List<? extends Parameter> mData;
    private String mName;
    private OnItemParameterClickListener mOnItemParameterClickListener;
    private ProgressBar mProgressBar;
    private TextView mTitleTextView;
    private Button mButton;

    public CoralParameterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralParameterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralParameterView(Context context) {
        super(context);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();

        mTitleTextView = (TextView) findViewById(R.id.title_text_view);

        mButton = (Button) findViewById(R.id.button_parameter);
        mButton.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.list_view_parameter);
        mListView.setOnItemClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle) {
        super.initialize(attrs, defStyle);
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's selection changes before the listener runs, so the listener already sees
        // the new index.
        mAdapter.setCurrentIndex(position);
        if (mOnItemParameterClickListener != null) {
            mOnItemParameterClickListener.onItemParameterClickListener(CoralParameterView.this, mAdapter.getItem(position));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the button is connected to this click listener, and a press means cancel.
        if (view == mButton) {
            if (mOnItemParameterClickListener != null) {
                mOnItemParameterClickListener.onParameterViewCancel();
            }
        }
    }

    public void setTitle(CharSequence title) {
        init();

        mTitleTextView.setText(title);
    }

    /**
     * The first call creates the adapter and attaches it to the list. Later calls hand the new
     * list to the same adapter.
     */
    public void setData(List<? extends Parameter> data) {
        mData = data;

        if (mAdapter == null) {
            mAdapter = new ParameterAdapter(getContext(), data);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setData(data);
        }
    }

    public void setOnItemParameterClickListener(OnItemParameterClickListener listener) {
        mOnItemParameterClickListener = listener;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void startLoading() {
        // stopLoading uses GONE, so the bar takes no space when idle.
        mProgressBar.setVisibility(VISIBLE);
    }

    public void stopLoading() {
        mProgressBar.setVisibility(GONE);
    }

    /**
     * The item callback also receives this view, so one listener can serve several panels, for
     * example by telling them apart with getName().
     */
    public interface OnItemParameterClickListener {

        void onItemParameterClickListener(CoralParameterView view, Parameter parameter);

        void onParameterViewCancel();
    }
}
