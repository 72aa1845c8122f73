/*
 * Writes country data into the view of a carousel item, which has two sets of widgets: country1
 * (name and flag) and country2 (name, photo and description). Each setter does nothing when
 * getView() returns null, so values set before a view exists are not kept. getName reads from the
 * country1 text view and returns null when there is no view.
 */
package com.elnotor.coral.catalog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotor.coral.carousel.CarouselItem;

import ru.nortevel.coral.R;

public class CountryCarouselItem extends CarouselItem
{
	
	public CountryCarouselItem(int position)
	{
		super(position);
	}

	public CharSequence getName() 
	{
		CharSequence title = null;
		
		View view = getView();
		if (view != null)
		{
			TextView textView = (TextView)view.findViewById(R.id.country1_text_view);
			title = textView.getText();
		}
		
		return title;
	}

	/**
	 * Writes the same title to both name widgets, so the two sets stay in step.
	 */
	public void setName(CharSequence title)
	{
		View view = getView();
		if (view != null)
		{
			TextView textView = (TextView)view.findViewById(R.id.country1_text_view);
			textView.setText(title);
			
			textView = (TextView)view.findViewById(R.id.country2_text_view);
			textView.setText(title);
		}
	}
	
	public void setFlag(int flagResourceId) 
	{
		View view = getView();
		if (view != null)
		{
			ImageView imageView = (ImageView)view.findViewById(R.id.country1_image_view);
			imageView.setImageResource(flagResourceId);
		}
	}

	public void setPhoto(int photoResourceId) 
	{
		View view = getView();
		if (view != null)
		{
			ImageView imageView = (ImageView)view.findViewById(R.id.country2_image_view);
			imageView.setImageResource(photoResourceId);
		}
	}

	public void setDescription(String description) 
	{
		View view = getView();
		if (view != null)
		{			
			TextView textView = (TextView)view.findViewById(R.id.description_country2_text_view);
			textView.setText(description);
		}
	}
	
	public void flip(boolean animated) 
	{
	}
}
