/*
 * Feeds a picker list where position 0 is a shared "All" row and positions from 1 on map to the
 * data list shifted by one. Each row is one TextView with the name, a star image on the left for
 * CategoryParameter rows and a check mark on the right for the row at mCurrentIndex. The index
 * counts adapter positions, so 0 marks the All row; setData and setCurrentIndex both redraw the
 * list.
 */
package com.elnotor.coral.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.nortevel.coral.R;

public class ParameterAdapter extends BaseAdapter {
    /**
     * One static instance is shared by every adapter as the row at position 0.
     */
    private static AllParameter mAllParameter = new AllParameter();

    private Context mContext;
    private List<? extends Parameter> mData;
    /**
     * Adapter position of the checked row, -1 for none.
     */
    private int mCurrentIndex;

    public ParameterAdapter(Context context, List<? extends Parameter> data) {
        mContext = context;
        mData = data;

        mCurrentIndex = -1;
    }

    @Override
    public int getCount() {
        // A null or empty list gives no rows at all, not even All; otherwise one extra row.
        // Example: three items give a count of 4.
        return mData == null || mData.size() == 0 ? 0 : mData.size() + 1;
    }

    @Override
    public Parameter getItem(int position) {
        // Position 1 maps to mData.get(0); with no data every position yields null.
        return getCount() == 0
                ? null
                : position == 0
                    ? mAllParameter
                    : mData.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are not used; every row reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given; the inflated layout's root must be a TextView for
        // the cast below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.coral_parameter_item_view, parent, false);
        }

        TextView textView = (TextView) convertView;
        Parameter parameter = getItem(position);
        if (parameter != null) {
            if (parameter instanceof CategoryParameter) {
                CategoryParameter categoryParameter = (CategoryParameter) parameter;
                int star = categoryParameter.getStar();
                // The slots are left, top, right, bottom, so the star goes left and the check
                // right.
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        getDrawableStar(star),
                        null,
                        position == mCurrentIndex ? mContext.getResources().getDrawable(R.drawable.ic_check_blue) : null,
                        null);
                textView.setText(categoryParameter.getName());
            } else {
                textView.setText(parameter.getName());
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        position == mCurrentIndex ? mContext.getResources().getDrawable(R.drawable.ic_check_blue) : null,
                        null);
            }
        }

        return convertView;
    }

    /**
     * Star counts 1 to 5 map to their images; any other value returns null, which leaves the left
     * slot empty.
     */
    protected Drawable getDrawableStar(int star) {
        Drawable drawable = null;
        Resources res = mContext.getResources();

        if (star == 1) {
            drawable = res.getDrawable(R.drawable.ic_1_star_blue);
        } else if (star == 2) {
            drawable = res.getDrawable(R.drawable.ic_2_stars_blue);
        } else if (star == 3) {
            drawable = res.getDrawable(R.drawable.ic_3_stars_blue);
        } else if (star == 4) {
            drawable = res.getDrawable(R.drawable.ic_4_stars_blue);
        } else if (star == 5) {
            drawable = res.getDrawable(R.drawable.ic_5_stars_blue);
        }

        return drawable;
    }

    /**
     * The index is an adapter position, so 0 checks All and n checks mData.get(n - 1); the list
     * redraws at once.
     */
    public void setCurrentIndex(int index) {
        mCurrentIndex = index;
        notifyDataSetChanged();
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * The check survives a data change while its position still exists; with three items an index
     * of 3 names the last data row and is kept.
     */
    public void setData(List<? extends Parameter> data) {
        mData = data;
        // The check is cleared when the list is null or empty, or when the index is size + 1 or
        // more. For example, with three items an index of 4 is cleared.
        if (data == null || mData.size() == 0 || mData.size() + 1 <= mCurrentIndex) {
            mCurrentIndex = -1;
        }
        notifyDataSetChanged();
    }
}
