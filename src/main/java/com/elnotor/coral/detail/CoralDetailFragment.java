/*
 * Shows the details of one hotel. A caller passes a summary hotel, and optionally a left title,
 * before the views are built; initializeViews then shows them. On resume, while no full hotel is
 * loaded, refreshData calls getData, which requests "hotel" by id and thumbnail size; a successful
 * reply goes to setHotel. setHotel installs a thumbnail adapter and a detail adapter, and both
 * read mHotel each time they are called. Tapping a thumbnail opens a photo fragment at that index,
 * and tapping the left frame pops this fragment.
 */
package com.elnotor.coral.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elnotor.coral.fragment.CoralBaseFragment;
import com.elnotor.coral.model.CoralConcept;
import com.elnotor.coral.model.CoralGsonSimpleObject;
import com.elnotor.coral.model.CoralHotel;
import com.elnotor.coral.model.CoralHotelAppendix;
import com.elnotor.coral.model.CoralHotelPhoto;
import com.elnotor.coral.model.CoralSimpleHotel;
import com.elnotor.coral.view.CoralView;
import com.elnotor.coral.volley.CoralAPIClient;
import com.elnotor.view.CustomTextView;
import com.elnotor.view.VerticalTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.nortevel.coral.R;

public class CoralDetailFragment extends CoralBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Summary set through setSimpleHotel; its id drives the request, its star, concepts and
	 * category fill the header, and the button row receives it.
	 */
	private CoralSimpleHotel mSimpleHotel;

	/**
	 * Protected so a subclass can replace its layout params after updateOrientation.
	 */
	protected FrameLayout mListFrameLayout;
	private CharSequence mLeftTitle;
	private HListView mThumbGallery;
	private TextView mCategoryTextView;
	private ListView mDetailListView;
	private ProgressBar mProgressBar;
	private LinearLayout mConceptLinearLayout;

	private ViewGroup mRootViewGroup;
	private ImageView mTitleImageView;
	private TextView mListTextView;

	/**
	 * Full hotel from the server; null means nothing is loaded yet, which onResume uses to decide
	 * whether to fetch.
	 */
	private CoralHotel mHotel;

	@Override
	protected void initializeViews (View view)
	{
		super.initializeViews (view);

		this.mRootViewGroup = (ViewGroup)view.findViewById (R.id.root_relative_layout);

		this.mListFrameLayout = (FrameLayout)view.findViewById (R.id.list_frame_layout_detail);
		this.mListFrameLayout.setOnClickListener (this);
		this.mListTextView = (VerticalTextView)view.findViewById (R.id.list_text_view_detail);

		this.mCategoryTextView = (TextView)view.findViewById (R.id.category_text_view);

		this.mThumbGallery = (HListView)view.findViewById (R.id.thumb_gallery);
		this.mThumbGallery.setOnItemClickListener (this);

		this.mDetailListView = (ListView)view.findViewById (R.id.detail_list_view);

		this.mProgressBar = (ProgressBar)view.findViewById (R.id.progress_bar);

		this.mConceptLinearLayout = (LinearLayout)view.findViewById (R.id.concept_linear_layout);

		// The title and summary may be set before the views exist, so they are applied here once
		// the views have been found.
		if (this.mLeftTitle != null)
		{
			this.mListTextView.setText (this.mLeftTitle);
		}
		if (this.mSimpleHotel != null)
		{
			this.setStar (this.mSimpleHotel.getStar ());
			// Concept labels are appended to whatever the layout already holds.
			this.setConcepts (this.mSimpleHotel.getConcepts ());
			this.mCategoryTextView.setText (this.mSimpleHotel.getCategoryName ());
		}
	}

	@Override
	public void onResume ()
	{
		super.onResume ();

		// After a successful load, resuming does not fetch again. A failed request leaves mHotel
		// null, so the next resume retries.
		if (this.mHotel == null)
		{
			this.refreshData ();
		}
	}

	@Override
	public void refreshData ()
	{
		super.refreshData ();

		this.getData ();
	}

	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id)
	{
		if (parent == this.mThumbGallery)
		{
			CoralPhotoFragment fragment = new CoralPhotoFragment ();
			fragment.setInitialIndex (position);
			// Gallery items exist only after setHotel has stored mHotel and set the adapter, so
			// mHotel is non-null here.
			fragment.setPhotos (this.mHotel.getPhotos ());
			this.presentCoralFragment (fragment, "photo");
		}		
	}

	@Override
	public void onClick (View v)
	{
		if (v == this.mListFrameLayout)
		{
			this.popCoralFragment (null);
		}
	}

	@Override
	protected void updateOrientation (boolean isPortrait)
	{
		super.updateOrientation (isPortrait);

		this.mRootViewGroup.setBackgroundResource (isPortrait ? R.drawable.ic_general_background_portrait : R.drawable.ic_general_background);

		// Portrait and landscape read separate dimension resources; the float pixel value is
		// truncated by the int cast.
		int width = (int)(isPortrait ? this.getResources ().getDimension (R.dimen.width_country_layout_place_portrait) : this.getResources ().getDimension (R.dimen.width_country_layout_place));
		// New RelativeLayout params replace those from the layout file, which is why the list
		// view's BELOW and CENTER_IN_PARENT rules are added again below.
		LayoutParams layoutParams = new LayoutParams (width, LayoutParams.MATCH_PARENT);
		this.mListFrameLayout.setLayoutParams (layoutParams);

		width = (int)(isPortrait ? this.getResources ().getDimension (R.dimen.width_detail_list_view_portrait) : this.getResources ().getDimension (R.dimen.width_detail_list_view));
		layoutParams = new LayoutParams (width, LayoutParams.MATCH_PARENT);
		layoutParams.addRule (RelativeLayout.BELOW, R.id.thumb_gallery);
		layoutParams.addRule (RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.mDetailListView.setLayoutParams (layoutParams);
	}

	public void setLeftTitle (CharSequence title)
	{
		this.mLeftTitle = title;
	}

	/**
	 * Values 1 to 5 put the matching white star image left of the category text; any other value,
	 * such as 0 or 6, removes the image.
	 */
	public void setStar (int star)
	{
		if (star == 1)
		{
			this.mCategoryTextView.setCompoundDrawablesWithIntrinsicBounds (this.getResources ().getDrawable (R.drawable.ic_1_star_white), null, null, null);
		}
		else if (star == 2)
		{
			this.mCategoryTextView.setCompoundDrawablesWithIntrinsicBounds (this.getResources ().getDrawable (R.drawable.ic_2_stars_white), null, null, null);
		}
		else if (star == 3)
		{
			this.mCategoryTextView.setCompoundDrawablesWithIntrinsicBounds (this.getResources ().getDrawable (R.drawable.ic_3_stars_white), null, null, null);
		}
		else if (star == 4)
		{
			this.mCategoryTextView.setCompoundDrawablesWithIntrinsicBounds (this.getResources ().getDrawable (R.drawable.ic_4_stars_white), null, null, null);
		}
		else if (star == 5)
		{
			this.mCategoryTextView.setCompoundDrawablesWithIntrinsicBounds (this.getResources ().getDrawable (R.drawable.ic_5_stars_white), null, null, null);
		}
		else
		{
			this.mCategoryTextView.setCompoundDrawablesWithIntrinsicBounds (null, null, null, null);
		}
	}

	/**
	 * A null or empty list leaves the layout untouched. Each label is inflated with attachToRoot
	 * false, so it takes the parent's layout params, and is then added explicitly.
	 */
	public void setConcepts (List<CoralConcept> concepts)
	{
		if (concepts == null || concepts.size () == 0)
		{
			return;
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater)this.getActivity ().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			for (CoralConcept concept : concepts)
			{
				CustomTextView conceptTextView = (CustomTextView)inflater.inflate (R.layout.coral_detail_concept_text_view, this.mConceptLinearLayout, false);
				conceptTextView.setText (concept.getName ());
				conceptTextView.setBackgroundColor (concept.getColor ());
				this.mConceptLinearLayout.addView (conceptTextView);
			}
		}
	}

	/**
	 * No summary or an id of 0 means no request is made and the progress bar is never shown.
	 */
	protected void getData ()
	{
		if (this.mSimpleHotel == null || this.mSimpleHotel.getId () == 0)
		{
			return;
		}


		this.mProgressBar.setVisibility (View.VISIBLE);
		
		Map<String, String> parameters = new HashMap<String, String> ();
		parameters.put ("id", Integer.toString (this.mSimpleHotel.getId ()));

		// The same pixel size is sent as both width and height, so the requested thumbnails are
		// square.
		int thumbSize = this.getResources ().getDimensionPixelSize (R.dimen.size_thumb_item_list_view_detail);
		parameters.put ("width", Integer.toString (thumbSize));
		parameters.put ("height", Integer.toString (thumbSize));

		// TypeToken keeps the generic type, so the response can be parsed as a wrapper of
		// CoralHotel.
		Type type = new TypeToken<CoralGsonSimpleObject<CoralHotel>> (){}.getType ();
		CoralAPIClient.FinishListener finishListener = new CoralAPIClient.FinishListener () {
			@Override
			public void onFinish (Object responseObject, boolean serverError, boolean fromCache)
			{
				@SuppressWarnings("unchecked")
				CoralGsonSimpleObject<CoralHotel> gsonObject = (CoralGsonSimpleObject<CoralHotel>)responseObject;
				// A null or error response leaves mHotel unchanged, but the progress bar is hidden
				// in every case.
				if (gsonObject != null && gsonObject.getError () == null)
				{
					CoralDetailFragment.this.setHotel (gsonObject.getSimpleData ());
				}
				CoralDetailFragment.this.mProgressBar.setVisibility (View.GONE);
			}
		};
		CoralAPIClient.getInstance ().startRequest (-1L, TAG, "hotel", parameters, type, finishListener);
	}

	public void setSimpleHotel (CoralSimpleHotel hotel)
	{
		this.mSimpleHotel = hotel;
		if (hotel != null)
		{
			// The hotel name becomes the inherited title.
			this.mTitle = hotel.getName ();
		}
	}

	/**
	 * The hotel is stored even when it is null or has id 0, and then no adapter is set. Each
	 * successful call builds new adapters; the gallery is hidden when there are no photos.
	 */
	protected void setHotel (CoralHotel hotel)
	{
		this.mHotel = hotel;
		if (hotel == null || hotel.getId () == 0)
		{
			return;
		}

		if (hotel.getPhotos () == null || hotel.getPhotos ().size () == 0)
		{
			this.mThumbGallery.setVisibility (View.GONE);
		}
		else
		{
			ThumbAdapter thumbAdapter = new ThumbAdapter ();
			this.mThumbGallery.setAdapter (thumbAdapter);
		}
		DetailAdapter detailAdapter = new DetailAdapter ();
		this.mDetailListView.setAdapter (detailAdapter);
	}

	/**
	 * Rows 0 to 3 are the offer, info, food and button rows, and one appendix row follows for each
	 * detail entry. For example, 3 entries give a count of 7, and positions 4 to 6 read entries 0
	 * to 2.
	 */
	private class DetailAdapter extends BaseAdapter
	{
		@Override
		public int getCount ()
		{
			return CoralDetailFragment.this.mHotel == null ? 0 : (CoralDetailFragment.this.mHotel.getDetail () != null ? CoralDetailFragment.this.mHotel.getDetail ().size () + 4 : 4);
		}

		@Override
		public Object getItem (int position)
		{
			return null;
		}

		@Override
		public long getItemId (int position)
		{
			return 0;
		}

		@Override
		public int getViewTypeCount ()
		{
			// Each fixed row gets its own type, 0 to 3, so a recycled view always belongs to the
			// same row; all appendix rows share type 4.
			return 5;
		}

		@Override
		public int getItemViewType (int position)
		{
			int viewType = 0;
			if (position != 0)
			{
				if (position == 1)
				{
					viewType = 1;
				}
				else if (position == 2)
				{
					viewType = 2;
				}
				else if (position == 3)
				{
					viewType = 3;
				}
				else if (position >= 4)
				{
					viewType = 4;
				}
			}
			return viewType;
		}

		@Override
		public boolean isEnabled (int position)
		{
			// No row reacts to taps.
			return false;
		}

		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{
			// Fixed rows are bound only when created. A recycled view of the same type already
			// shows that row's data, and setHotel installs a new adapter whenever the hotel
			// changes.
			if (convertView == null)
			{
				if (position == 0)
				{
					convertView = CoralView.newInstance (getActivity (), CoralOfferView.class, parent);
					CoralOfferView offerView = (CoralOfferView)convertView;
					offerView.setTitle (CoralDetailFragment.this.mHotel.getDescription ());
					offerView.setSubtitle (CoralDetailFragment.this.mHotel.getPrice ());
				}
				else if (position == 1)
				{
					convertView = CoralView.newInstance (getActivity (), CoralInfoView.class, parent);
					CoralInfoView infoView = (CoralInfoView)convertView;
					infoView.setInfo (CoralDetailFragment.this.mHotel.getInfo ());
				}
				else if (position == 2)
				{
					convertView = CoralView.newInstance (getActivity (), CoralFoodView.class, parent);
					CoralFoodView foodView = (CoralFoodView)convertView;
					foodView.setSubtitle (CoralDetailFragment.this.mHotel.getFood ());
				}
				else if (position == 3)
				{
					convertView = CoralView.newInstance (getActivity (), CoralButtonView.class, parent);
					CoralButtonView buttonView = (CoralButtonView)convertView;
					buttonView.setSimpleHotel (CoralDetailFragment.this.mSimpleHotel);
					buttonView.setLink (CoralDetailFragment.this.mHotel.getLink ());
				}
				else if (position >= 4)
				{
					convertView = CoralView.newInstance (getActivity (), CoralAppendixView.class, parent);
				}
			}

			// Appendix rows are recycled among each other, so their content is bound every time
			if (position >= 4)
			{
				CoralAppendixView appendixView = (CoralAppendixView)convertView;
				// Subtracting the four fixed rows gives the index in the detail list.
				CoralHotelAppendix appendix = CoralDetailFragment.this.mHotel.getDetail ().get (position - 4);
				appendixView.setAppendix (appendix);
			}

			return convertView;
		}
	}

	/**
	 * Reads the photo list from mHotel on every call; the count is 0 while the hotel or its photo
	 * list is null.
	 */
	protected class ThumbAdapter extends BaseAdapter
	{
		@Override
		public int getCount ()
		{
			return CoralDetailFragment.this.mHotel == null || CoralDetailFragment.this.mHotel.getPhotos () == null ? 0 : CoralDetailFragment.this.mHotel.getPhotos ().size (); 
		}

		@Override
		public CoralHotelPhoto getItem (int position)
		{
			return CoralDetailFragment.this.mHotel == null || CoralDetailFragment.this.mHotel.getPhotos () == null ? null : CoralDetailFragment.this.mHotel.getPhotos ().get (position);
		}

		@Override
		public long getItemId (int position)
		{
			return 0;
		}

		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// The root of coral_thumb_view is cast to ImageView below, so it must be an
				// ImageView.
				convertView = ((LayoutInflater)CoralDetailFragment.this.getActivity ().getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate (R.layout.coral_thumb_view, parent, false);
			}
			ImageView thumbImageView = (ImageView)convertView;
			CoralHotelPhoto photo = this.getItem (position);
			// A photo with no thumbnail address clears the view, so a recycled cell keeps no old image.
			if (photo != null)
			{
				ImageLoader.getInstance ().displayImage (photo.getThumb (), thumbImageView);
			}

			return convertView;
		}
	}
}
