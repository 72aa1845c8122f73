/*
 * Two buttons for a hotel detail. The site button opens mLink in a browser intent after passing it
 * through CoralAPIClient.checkUrl. The favorite button adds or removes mSimpleHotel in
 * DatabaseHelper, and mFavorite mirrors whether the hotel is stored, which drives the button
 * label. As an Observer, update keeps the label in step when DatabaseHelper's add or remove
 * notifier reports the same hotel id. setSimpleHotel must run before a favorite click or an
 * update, because both use mSimpleHotel.
 */
package com.elnotor.coral.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.elnotor.coral.activity.CoralActivity;
import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.ormlite.DatabaseHelper;
import com.elnotor.coral.view.CoralView;
import com.elnotor.coral.volley.CoralAPIClient;

import java.util.Observable;
import java.util.Observer;

import ru.nortevel.coral.R;

public class CoralButtonView extends CoralView implements View.OnClickListener,
		Observer {

	private Button mSiteButton;
	private Button mFavoriteButton;

	/**
	 * True when the shown hotel is stored as a favorite. It changes only through setFavorite.
	 */
	private boolean mFavorite;
	private CoralSimpleHotel mSimpleHotel;
	private String mLink;

	public CoralButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CoralButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoralButtonView(Context context) {
		super(context);
	}

	protected void initializeViews() {
		super.initializeViews();

		mSiteButton = (Button) findViewById(R.id.site_button);
		mSiteButton.setOnClickListener(this);
		mFavoriteButton = (Button) findViewById(R.id.favorite_button);
		mFavoriteButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v == mSiteButton) {

			// The hotel's site opens in the browser, as CoralURLSpan opens links. A hotel without
			// a link opens nothing.
			if (mLink == null)
				return;
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CoralAPIClient.getInstance().checkUrl(mLink)));
			CoralActivity.getInstance().startActivity(browserIntent);
		} else if (v == mFavoriteButton) {
			boolean succeed = false;
			DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
			if (mFavorite) {
				succeed = databaseHelper.removeSimpleHotel(mSimpleHotel);
			} else {
				succeed = databaseHelper.addSimpleHotel(mSimpleHotel);
			}
			// The state and label flip only when the database call reports success; a failed add
			// or remove leaves both unchanged.
			if (succeed) {
				setFavorite(!mFavorite);
			}
		}
	}

	/**
	 * The label names the action that is now available: a favorite shows the remove text, and any
	 * other hotel shows the add text.
	 */
	private void setFavorite(boolean favorite) {
		mFavorite = favorite;
		if (favorite) {
			mFavoriteButton.setText(getResources().getString(R.string.title_remove_favorite_button_detail));
		} else {
			mFavoriteButton.setText(getResources().getString(R.string.title_add_favorite_button_detail));
		}
	}

	/**
	 * Stores the hotel, calls init(), then reads the favorite state from the database by hotel id.
	 * A null hotel leaves mFavorite and the label as they were.
	 */
	public void setSimpleHotel(CoralSimpleHotel simpleHotel) {
		mSimpleHotel = simpleHotel;
		init();
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		if (mSimpleHotel != null) {
			setFavorite(databaseHelper.hasHotel(mSimpleHotel.getId()));
		}
	}

	public void setLink(String link) {
		mLink = link;
	}

	/**
	 * Any data that is not a CoralSimpleHotel throws ClassCastException, which is swallowed, so
	 * such notifications are ignored. The label changes only when the observable is the add or
	 * remove notifier and the id matches the shown hotel.
	 */
	@Override
	public void update(Observable observable, Object data) {
		try {
			CoralSimpleHotel simpleHotel = (CoralSimpleHotel) data;
			int simpleHotelId = simpleHotel.getId();
			DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
			if (databaseHelper.isAddNotifier(observable)
					&& simpleHotelId == mSimpleHotel.getId()) {
				setFavorite(true);
			}
			if (databaseHelper.isRemoveNotifier(observable)
					&& simpleHotelId == mSimpleHotel.getId()) {
				setFavorite(false);
			}

		} catch (ClassCastException e) {

		}
	}
}
