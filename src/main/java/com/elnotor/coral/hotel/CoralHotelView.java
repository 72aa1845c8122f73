/*
 * Shows the hotels-of-the-day list in a 3D carousel, with a discount line and an info button.
 * getData requests the data through the CoralAPIClient singleton with a cache age, and its finish
 * listener decides whether the response replaces the held CoralGsonSimpleObject. setGsonHotelOfDay
 * then updates the text, enables the button and feeds the inner adapter, which builds one item
 * view per hotel. getData and that listener share mLoading and mRefreshData, so only one request
 * runs at a time and a forced refresh stays in force until the request finishes.
 */
package com.elnotor.coral.hotel;

import android.content.Context;
import android.graphics.Camera;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elnotor.carousel.Carousel;
import com.elnotor.coral.detail.CoralDetailView;
import com.elnotor.coral.model.CoralGsonSimpleObject;
import com.elnotor.coral.model.CoralHotelOfDay;
import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.view.CoralNavView;
import com.elnotor.coral.view.CoralView;
import com.elnotor.coral.volley.CoralAPIClient;

import java.lang.reflect.Type;
import java.util.Observable;
import java.util.Observer;

import ru.nortevel.coral.R;

public class CoralHotelView extends CoralNavView implements View.OnClickListener, AdapterView.OnItemClickListener, Observer {

    /**
     * Maximum cache age passed to startRequest for normal loads: 5*60*1000 = 300000.
     */
    private static final long HOTELS_OF_DAY_CACHE_EXPIRED_TIME = 5*60*1000;

    private Button mInfoButton;
    private TextView mInfoTextView;
    private Carousel mHotelCarousel;

    private CoralGsonSimpleObject<CoralHotelOfDay> mGsonHotelOfDay;
    private CarouselHotelAdapter mHotelAdapter;

    private ProgressBar mProgressBar;

    private RelativeLayout.LayoutParams mCarouselItemLayoutParams;
    /**
     * Set through setRefreshData. While it is true, getData ignores the age of the held data and
     * asks for a fresh response.
     */
    private boolean mRefreshData;
    /**
     * True from the start of a request until its finish listener runs, so getData calls made in
     * between do nothing.
     */
    private boolean mLoading;

    public CoralHotelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoralHotelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoralHotelView(Context context) {
        super(context);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();
        mInfoButton = (Button)findViewById(R.id.info_button);
        mInfoButton.setOnClickListener(this);
        mInfoTextView = (TextView)findViewById(R.id.info_text_view);
        mHotelCarousel = (Carousel)findViewById(R.id.hotel_carousel);
        mHotelCarousel.setType(10);
        mHotelCarousel.setOverScrollBounceEnabled(false);
        mHotelCarousel.setInfiniteScrollEnabled(true);
        mHotelCarousel.setItemRearrangeEnabled(false);
        mHotelCarousel.setUnselectedAlpha(0.5f);
        mHotelCarousel.setScrollSpeed(0.75f);
        // Places each child on a ring of 20 equal slots. r is the radius at which 20 items of this
        // width close a ring, and the child's offset from the centre becomes an angle of 2π/20 per
        // 200 pixels. The first translate moves the child to the centre, and the second moves it
        // out along the circle and back in depth. Example: width 200 and offset 200 give r ≈
        // 100/tan(9°) ≈ 631 and angle ≈ 0.314, so x shifts by -200 + 631·0.309 ≈ -5 and z by
        // 631·(1-0.951) ≈ 31. A centred child, with offset 0, does not move.
        mHotelCarousel.setTransformationListener(new Carousel.ChildStaticTransformationListener() {
            @Override
            public boolean setChildStaticTransformation(View view, Camera camera) {
                int viewCenterCoord = view.getLeft() + view.getWidth() / 2;
                int viewWidth = view.getWidth();
                int centerCoordX = mHotelCarousel.getCenterOfCarousel();
                int numberOfItems = 20;
                float pi = (float)Math.PI;
                float twoPi = 2.0f*pi;
                float r = viewWidth/2.0f/(float)Math.tan(twoPi/2.0f/numberOfItems);
                float angle = (viewCenterCoord - centerCoordX)/200.0f/numberOfItems*twoPi;

                camera.translate(centerCoordX - viewCenterCoord, 0.0f, 0.0f);
                camera.translate((float)(r*Math.sin(angle)), 0, (float)(-r*Math.cos(angle) + r));

                return true;
            }
        });
        mHotelCarousel.setOnItemClickListener(this);
        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyle) {
        super.initialize(attrs, defStyle);
        // One LayoutParams instance is built here and given to every item view in getView.
        int width = (int)getResources().getDimension(R.dimen.width_item_carousel);
        int height = (int)getResources().getDimension(R.dimen.height_item_carousel);
        mCarouselItemLayoutParams = new RelativeLayout.LayoutParams(width, height);
        mRefreshData = false;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        this.getData();
    }

    @Override
    public void reloadData() {
        super.reloadData();
        this.getData();
    }

    @Override
    public void onClick(View view) {
        if (view == mInfoButton) {
            // Acts only once data with a body has arrived; before that a tap on the button does
            // nothing.
            if (mGsonHotelOfDay != null && mGsonHotelOfDay.getSimpleData() != null) {
                CoralHotelInfoView coralHotelInfoView = (CoralHotelInfoView)CoralView.newInstance(this.getContext(), CoralHotelInfoView.class);
                coralHotelInfoView.setDescription(mGsonHotelOfDay.getSimpleData().getTermDiscount());
                this.presentCoralView(coralHotelInfoView);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Only the item that spans the carousel centre opens details, so a tap on a side item does
        // nothing. Example: with the centre at 540, a view from 440 to 640 passes and one from 640
        // to 840 does not. pos indexes the hotel list directly, the same way the adapter's getItem
        // does.
        int centerCoordX = mHotelCarousel.getCenterOfCarousel();
        int left = view.getLeft();
        int right = view.getLeft() + view.getWidth();
        if (left < centerCoordX && centerCoordX < right) {
            CoralDetailView coralDetailView = (CoralDetailView)CoralView.newInstance(this.getContext(), CoralDetailView.class);
            CoralSimpleHotel simpleHotel = mGsonHotelOfDay.getSimpleData().getHotels().get(pos);
            coralDetailView.setSimpleHotel(simpleHotel);
            coralDetailView.setLeftTitle(this.getResources().getString(R.string.title_hotel));

            this.pushCoralView(coralDetailView);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // A refresh starts only for notifications from the API client singleton with non-null
        // data; anything else is ignored.
        if (observable == CoralAPIClient.getInstance() && data != null) {
            this.refreshData();
        }
    }

    public void getData() {
        // Loads only when no request is running and a refresh was asked for, nothing is held yet,
        // or the held data has expired.
        if (!mLoading && (mRefreshData || mGsonHotelOfDay == null || mGsonHotelOfDay.isExpired())) {
            mLoading = true;
            mProgressBar.setVisibility(VISIBLE);

            Type type = new TypeToken<CoralGsonSimpleObject<CoralHotelOfDay>>() {}.getType();

            CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener() {
                public void onFinish(Object responseObject, boolean serverError, boolean fromCache) {

                    // Responses with a server error, an error field or no body are dropped, and
                    // the held data stays as it was.
                    if (!serverError) {
                        CoralGsonSimpleObject<CoralHotelOfDay> gsonObject = (CoralGsonSimpleObject<CoralHotelOfDay>)responseObject;
                        if (gsonObject != null && gsonObject.getError() == null && gsonObject.getSimpleData() != null) {
                            // A cached copy replaces the held data only if nothing is held, or if
                            // the held copy has expired and the cached one has not. A network
                            // response always replaces it.
                            if (fromCache) {
                                if (mGsonHotelOfDay == null || (mGsonHotelOfDay.isExpired() && !gsonObject.isExpired())) {
                                    CoralHotelView.this.setGsonHotelOfDay(gsonObject);
                                }
                            }
                            else {
                                CoralHotelView.this.setGsonHotelOfDay(gsonObject);
                            }
                        }
                    }

                    // Reset on every outcome, errors included, so a failed request does not block
                    // later getData calls.
                    mLoading = false;
                    mRefreshData = false;
                    mProgressBar.setVisibility(GONE);
                }
            };

            // -1 forces a fresh request instead of using the cache
            CoralAPIClient.getInstance().startRequest(mRefreshData ? -1L : HOTELS_OF_DAY_CACHE_EXPIRED_TIME, TAG, "hotelsofday", CoralHotelOfDay.parametersForHotelsOfDayAPI(), type, finishListener);
        }
    }

    protected void setGsonHotelOfDay(CoralGsonSimpleObject<CoralHotelOfDay> gsonHotelOfDay) {
        mGsonHotelOfDay = gsonHotelOfDay;
        // A null value only clears the field; the text, button and carousel keep what they showed.
        if (gsonHotelOfDay != null) {
            //Setup info
            mInfoTextView.setText(mGsonHotelOfDay.getSimpleData().getDiscount());
            mInfoButton.setEnabled(true);

            //Setup hotel carousel
            if (mHotelAdapter == null) {
                // Created on the first assignment only. The adapter reads mGsonHotelOfDay on every
                // call, so later assignments just call notifyDataSetChanged.
                mHotelAdapter = new CarouselHotelAdapter();
                mHotelCarousel.setAdapter(mHotelAdapter);
            }
            else {
                mHotelAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setRefreshData(boolean refreshData) {
        mRefreshData = refreshData;
    }

    private class CarouselHotelAdapter extends BaseAdapter {

        private SparseArray<CoralHotelItemCarouselView> mAllViews;

        public CarouselHotelAdapter() {
            super();
            mAllViews = new SparseArray<CoralHotelItemCarouselView>(this.getCount());
        }

        @Override
        public int getCount() {
            // Zero when nothing is loaded or the body or list is missing, so the carousel stays
            // empty instead of failing.
            return ((mGsonHotelOfDay != null && mGsonHotelOfDay.getSimpleData() != null && mGsonHotelOfDay.getSimpleData().getHotels() != null) ? mGsonHotelOfDay.getSimpleData().getHotels().size() : 0);
        }

        @Override
        public CoralSimpleHotel getItem(int position) {
            // Out-of-range positions give null, and getItemId then returns 0 for them.
            return (position >= 0 && position < this.getCount()) ? mGsonHotelOfDay.getSimpleData().getHotels().get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            CoralSimpleHotel hotel = this.getItem(position);
            return (hotel != null) ? hotel.getId() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each position's view is built once, bound to its hotel, and kept until the hotels
            // change. convertView is not used, and a later call for the same position returns that
            // same view without rebinding it.
            CoralHotelItemCarouselView itemCarouselView = mAllViews.get(position);
            if (itemCarouselView == null) {
                itemCarouselView = (CoralHotelItemCarouselView)CoralView.newInstance(CoralHotelView.this.getContext(), CoralHotelItemCarouselView.class, parent);
                itemCarouselView.setLayoutParams(mCarouselItemLayoutParams);
                itemCarouselView.setSimpleHotel(this.getItem(position));
                mAllViews.put(position, itemCarouselView);
            }

            return itemCarouselView;
        }

        @Override
        public void notifyDataSetChanged() {
            // The kept views show the old hotels, so every position is built again from the new ones.
            mAllViews = new SparseArray<CoralHotelItemCarouselView>();
            super.notifyDataSetChanged();
        }
    }
}
