/*
 * Fills a hotel carousel item through the view held by its CarouselItem base, finding each child
 * by id on every call instead of keeping references. Every setter does nothing while getView()
 * returns null.
 */
package com.elnotor.coral.hotel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotor.coral.carousel.CarouselItem;

import ru.nortevel.coral.R;

public class HotelCarouselItem extends CarouselItem {

    public HotelCarouselItem(int position) {
        super(position);
    }

    public void setTitle(CharSequence title) {
        View view = this.getView();
        if (view != null) {
            TextView textView = (TextView)view.findViewById(R.id.title_text_view);
            textView.setText(title);
        }
    }

    public void setCountry(CharSequence country) {
        View view = this.getView();
        if (view != null) {
            TextView textView = (TextView)view.findViewById(R.id.country_text_view);
            textView.setText(country);
        }
    }

    /**
     * Uses the same reversed mapping as the other hotel cell: 2 gives the five-star image, down to
     * 6 for one star, and any other value clears the image.
     */
    public void setStar(int star) {
        View view = this.getView();
        if (view != null) {
            ImageView imageView = (ImageView)view.findViewById(R.id.star_image_view);
            if (star == 2) {
                imageView.setImageResource(R.drawable.ic_5_stars_blue);
            }
            else if (star == 3) {
                imageView.setImageResource(R.drawable.ic_4_stars_blue);
            }
            else if (star == 4) {
                imageView.setImageResource(R.drawable.ic_3_stars_blue);
            }
            else if (star == 5) {
                imageView.setImageResource(R.drawable.ic_2_stars_blue);
            }
            else if (star == 6) {
                imageView.setImageResource(R.drawable.ic_1_star_blue);
            }
            else {
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * Each flag shows or hides its text label, using GONE so a hidden label takes no space. The
     * spa, city and family labels are looked up in that order into one reused variable.
     */
    public void setConcept(boolean spa, boolean city, boolean family) {
        View view = this.getView();
        if (view != null) {
            TextView textView;

            textView = (TextView)view.findViewById(R.id.spa_text_view);
            if (spa == true) {
                textView.setVisibility(View.VISIBLE);
            }
            else {
                textView.setVisibility(View.GONE);
            }

            textView = (TextView)view.findViewById(R.id.city_text_view);
            if (city == true) {
                textView.setVisibility(View.VISIBLE);
            }
            else {
                textView.setVisibility(View.GONE);
            }

            textView = (TextView)view.findViewById(R.id.family_text_view);
            if (family == true) {
                textView.setVisibility(View.VISIBLE);
            }
            else {
                textView.setVisibility(View.GONE);
            }
        }
    }
}
