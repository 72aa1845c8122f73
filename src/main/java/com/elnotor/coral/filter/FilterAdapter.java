/*
 * Backs a Spinner of filters. Row 0 is a title entry that cannot be picked, an optional All entry
 * follows, and the given filters come after. The closed spinner shows the entry as text, adding a
 * star icon and an arrow for category filters. The drop-down uses separate first, middle and last
 * layouts and puts a blue check on the chosen row. mCurrentIndex holds that choice:
 * setCurrentIndex and keepChoice write it, and the drop-down and getCurrentFilter read it.
 */
package com.elnotor.coral.filter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnotor.coral.model.CoralConcept;

import java.util.List;

import ru.nortevel.coral.R;

public class FilterAdapter extends BaseAdapter {

    private Context mContext;
    private List<? extends Filter> mData;
    private TitleFilter mTitleFilter;
    private AllFilter mAllFilter;
    /**
     * Chosen position, or -1 for none; setCurrentIndex maps position 0 to -1, so 0 is never stored
     * here.
     */
    private int mCurrentIndex;

    public FilterAdapter(Context context, List<? extends Filter> data, boolean hasAllFilter, String title){
        mContext = context;
        mData = data;
        mCurrentIndex = -1;
        if(hasAllFilter){
            // Left null when hasAllFilter is false, which is how the other methods tell whether
            // the All row exists.
            mAllFilter = new AllFilter();
        }
        mTitleFilter = new TitleFilter(title);
    }

    @Override
    public int getCount(){
        // Only the title row when the data is null or empty, so the All row is dropped too;
        // otherwise 3 filters give 5 rows with All and 4 without.
        return mData == null || mData.size() == 0 ? 1 : mAllFilter != null ? mData.size() + 2 : mData.size() + 1;
    }

    @Override
    public Filter getItem(int position){
        // Out-of-range positions give null. With All: 0 is the title, 1 is All, and 2 onward is
        // data[position - 2]. Without All: 0 is the title and 1 onward is data[position - 1].
        return position < 0 || position >= getCount() ? null: mAllFilter != null ? position == 0 ? mTitleFilter: position == 1 ? mAllFilter: mData.get(position - 2):position == 0 ? mTitleFilter:mData.get(position - 1);
    }

    @Override
    public long getItemId(int position){
        Filter item = getItem(position);
        // The title and All rows both report id 0.
        return item != null ? item.getId() : 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if (convertView == null) {
            // The closed-spinner layout is used as a single TextView, as the cast below requires.
            convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.coral_filter_view, parent, false);
        }
        TextView textView = (TextView)convertView;
        Filter filter  = getItem(position);
        if(filter != null) {
            if(filter instanceof  CategoryFilter){
                CategoryFilter categoryFilter = (CategoryFilter)filter;
                // Category entries get their star icon on the left (none when getStar is 0) and
                // the arrow on the right.
                textView.setCompoundDrawablesWithIntrinsicBounds(getDrawableStar(categoryFilter.getStar()), null, mContext.getResources().getDrawable(R.drawable.ic_arrow_filter), null);
                textView.setText(categoryFilter.getName());
            }
            else {
                textView.setText(filter.getName());
            }
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The last-row check comes before the position-0 check, so with a single row that row
            // takes the last layout; getItemViewType checks in the same order, so recycled views
            // keep the right layout.
            if(position == getCount() - 1) {
                convertView = inflater.inflate(R.layout.coral_filter_last_item_view, parent, false);
            }
            else if(position == 0) {
                convertView = inflater.inflate(R.layout.coral_filter_first_item_view, parent, false);
            }
            else {
                convertView = inflater.inflate(R.layout.coral_filter_item_view, parent, false);
            }
        }

        TextView textView = (TextView)convertView;
        textView.setTag(position);

        Filter filter  = getItem(position);
        if(filter != null) {
            if(filter instanceof  CategoryFilter){
                CategoryFilter categoryFilter = (CategoryFilter) filter;
                // Only the row at mCurrentIndex gets the check, so no row is checked while it is
                // -1.
                textView.setCompoundDrawablesWithIntrinsicBounds(getDrawableStar(categoryFilter.getStar()), null, position == mCurrentIndex ? mContext.getResources().getDrawable(R.drawable.ic_check_blue) : null, null);
                textView.setText(categoryFilter.getName());
            }
            else {
                textView.setText(filter.getName());
                if(filter instanceof CoralConcept) {
                    CoralConcept coralConcept = (CoralConcept) filter;
                    textView.setCompoundDrawablesWithIntrinsicBounds(coralConcept.getDrawable(), null, position == mCurrentIndex ? mContext.getResources().getDrawable(R.drawable.ic_check_blue) : null, null);
                }
                else{
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, position == mCurrentIndex ? mContext.getResources().getDrawable(R.drawable.ic_check_blue) : null, null);
                }
            }
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 for the last row, 2 for the first and 0 for the rest, matching the layouts chosen in
        // getDropDownView.
        return position == getCount() - 1 ? 1 : position == 0 ? 2 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isEnabled(int position){
        return position > 0;
    }

    protected Drawable getDrawableStar(int star) {
        Resources res = mContext.getResources();
        // Counts outside 1 to 5, such as the 0 from getStar, give null, which leaves that drawable
        // slot empty.
        return star == 1 ? res.getDrawable(R.drawable.ic_1_star_blue) : star == 2 ? res.getDrawable(R.drawable.ic_2_stars_blue) : star == 3 ? res.getDrawable(R.drawable.ic_3_stars_blue) : star == 4 ? res.getDrawable(R.drawable.ic_4_stars_blue) : star == 5 ? res.getDrawable(R.drawable.ic_5_stars_blue) : null;
    }

    protected Drawable getDrawableConcept(int id) {
        Resources res = mContext.getResources();
        return id == CoralConcept.ID_CONCEPT_SPA ? res.getDrawable(R.drawable.ic_spa_filter) : id == CoralConcept.ID_CONCEPT_CITY ? res.getDrawable(R.drawable.ic_city_filter) : id == CoralConcept.ID_CONCEPT_FAMILY ? res.getDrawable(R.drawable.ic_family_filter) : null;
    }

    public void setCurrentIndex(int currentIndex) {
        // Choosing the title row means no choice, so 0 is stored as -1.
        if(currentIndex == 0){
            currentIndex = -1;
        }
        if(mCurrentIndex != currentIndex) {
            mCurrentIndex = currentIndex;
            notifyDataSetChanged();
        }
    }

    public int getCurrentIndex() {
        // Maps -1 back to 0, so callers get the title row's position rather than an invalid one.
        return mCurrentIndex == -1 ? 0: mCurrentIndex;
    }

    public Filter getCurrentFilter(){
        // Null while nothing is chosen, because getItem rejects -1.
        return getItem(mCurrentIndex);
    }

    /**
     * Chooses again, in this reloaded adapter, the entry with the id of the one chosen before, so
     * the spinner still shows the filter that is applied. If the new list lacks it, "All" is
     * chosen, whose selection drops that filter.
     */
    public void keepChoice(Spinner spinner, Filter chosen) {
        // Row 1 is the default choice: the All entry when the adapter has one, otherwise the first
        // filter.
        int index = 1;
        // Starts at 1 to skip the title. With duplicate ids the last match wins, and with no match
        // mCurrentIndex keeps its old value.
        for (int i = 1; (chosen != null) && (i < getCount()); i++) {
            if (getItem(i).getId() == chosen.getId()) {
                setCurrentIndex(i);
                index = i;
            }
        }
        // When there was no previous choice, the spinner selection is left untouched.
        if (chosen != null) {
            spinner.setSelection(index);
        }
    }
}
