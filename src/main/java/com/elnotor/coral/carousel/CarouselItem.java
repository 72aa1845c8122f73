package com.elnotor.coral.carousel;

import android.view.View;

/**
 * Base of the carousel items (CountryCarouselItem, HotelCarouselItem): the item's position in the
 * carousel and the view the subclasses' setters write into. The setters do nothing while no view
 * is set.
 */
public class CarouselItem {

	private final int mPosition;
	private View mView;

	public CarouselItem(int position) {
		mPosition = position;
	}

	public View getView() {
		return mView;
	}

	public void setView(View view) {
		mView = view;
	}
}
