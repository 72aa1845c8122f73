/*
 * Shows a hotel appendix as a title and a block of subtitle lines. setAppendix feeds the appendix
 * name and value list to the two setters, and each setter calls init() before writing its
 * TextView.
 */
package com.elnotor.coral.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnotor.coral.model.CoralHotelAppendix;
import com.elnotor.coral.view.CoralView;

import java.util.List;

import ru.nortevel.coral.R;

public class CoralAppendixView extends CoralView {
	private TextView mTitleTextView;
	private TextView mSubtitleTextView;

	public CoralAppendixView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CoralAppendixView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoralAppendixView(Context context) {
		super(context);
	}

	@Override
	protected void initializeViews() {
		super.initializeViews();

		mTitleTextView = (TextView) findViewById(R.id.title_text_view);
		mSubtitleTextView = (TextView) findViewById(R.id.subtitle_text_view);
	}

	protected void setTitle(CharSequence title) {
		init();
		mTitleTextView.setText(title);
	}

	/**
	 * Joins the list with newlines: ["a", "b", "c"] becomes "a\nb\nc". A null or empty list clears
	 * the subtitle.
	 */
	protected void setSubtitles(List<String> subtitles) {
		init();
		if (subtitles == null || subtitles.size() == 0) {
			mSubtitleTextView.setText(null);
		} else {
			StringBuilder subtitle = new StringBuilder(subtitles.get(0));
			for (int i = 1; i < subtitles.size(); i++) {
				subtitle.append("\n" + subtitles.get(i));
			}
			mSubtitleTextView.setText(subtitle);
		}
	}
	
	/**
	 * The appendix itself must be non-null. Its value list may be null, which clears the subtitle.
	 */
	public void setAppendix(CoralHotelAppendix appendix) {
		setTitle(appendix.getName());
		setSubtitles(appendix.getValue());
	}

}
