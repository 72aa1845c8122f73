/*
 * Holds one concept as parsed by Gson (id, name, logo, descriptions) and turns concept ids into
 * fill colors and square color swatches. The static parametersForConceptsAPI builds the query map
 * for requesting concepts. getColor(int) maps an id to a color, the instance getDrawable paints a
 * square in that color, and the static getDrawable(List) lines those squares up side by side in
 * one LayerDrawable. getId and getName fulfil the Parameter and Filter interfaces, so concepts can
 * be passed wherever those types are expected.
 */
package com.elnotor.coral.model;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;

import com.google.gson.annotations.SerializedName;
import com.elnotor.coral.filter.Filter;
import com.elnotor.coral.search.Parameter;
import com.elnotor.coral.utility.CoralUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.nortevel.coral.R;

public class CoralConcept extends CoralObject implements Parameter, Filter {

    public static final int ID_CONCEPT_SPA = 23;
    public static final int ID_CONCEPT_FAMILY = 30;
    public static final int ID_CONCEPT_CITY = 32;
    public static final int ID_CONCEPT_RECOMMEND = 36;

    /**
     * Returns a new map on each call with the image width and height as pixel strings. id_city is
     * added only when a city id string is available, so callers get two or three entries.
     */
    public static final Map<String, String> parametersForConceptsAPI() {
        Map<String, String> params = new HashMap<String, String>(2);
        params.put("width", CoralUtility.getInstance().getPixel(R.dimen.concepts_width));
        params.put("height", CoralUtility.getInstance().getPixel(R.dimen.concepts_height));
        String idCity = CoralUtility.getInstance().getIdCityString();
        if (idCity != null)
            params.put("id_city", idCity);
        return params;
    }

    private static final long serialVersionUID = 1L;
    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("logo")
    private String mLogo;
    @SerializedName("short_description")
    private String mShortDescription;
    @SerializedName("full_description")
    private String mFullDescription;

    public CoralConcept() {
    }

    /**
     * Used by CoralSimpleHotel.fetchFromDatabase to rebuild concepts from stored id;name pairs;
     * logo and descriptions stay null.
     */
    public CoralConcept(int id, String name) {
        mId = id;
        mName = name;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * A literal "null" string in the JSON is treated the same as a missing logo, so callers only
     * need a null check.
     */
    public String getLogo() {
        if (mLogo == null || mLogo.compareTo("null") == 0)
            return null;
        return mLogo;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public String getFullDescription() {
        return mFullDescription;
    }

    /**
     * Maps a concept id to a fixed color. Any unlisted id falls back to white.
     */
    public static int getColor(int id) {
        int r;
        int g;
        int b;
        // Example: getColor(ID_CONCEPT_SPA), that is 23, takes the first case and returns
        // Color.rgb(81, 144, 202).
        switch (id) {
        case ID_CONCEPT_SPA:
            r = 81;
            g = 144;
            b = 202;
            break;
        case ID_CONCEPT_FAMILY:
            r = 181;
            g = 121;
            b = 229;
            break;
        case ID_CONCEPT_CITY:
            r = 79;
            g = 103;
            b = 242;
            break;
        case ID_CONCEPT_RECOMMEND:
            r = 194;
            g = 147;
            b = 184;
            break;
        case 26:
            r = 65;
            g = 95;
            b = 82;
            break;
        case 31:
            r = 111;
            g = 95;
            b = 184;
            break;
        default:
            // Others.
            r = 255;
            g = 255;
            b = 255;
            break;
        }
        return Color.rgb(r, g, b);
    }

    public static LayerDrawable getDrawable(List<CoralConcept> concepts) {
        // Null or empty input returns null rather than an empty drawable.
        if (concepts != null && concepts.size() != 0) {
            // Create array of drawables to show.
            Drawable drawables[] = new Drawable[concepts.size()];
            int padding = CoralUtility.getInstance().getDimension(R.dimen.padding_concept_image);
            int size = CoralUtility.getInstance().getDimension(R.dimen.size_concept_image);
            int count = concepts.size();
            for (int i = 0; i < count; ++i) {
                CoralConcept concept = concepts.get(i);
                drawables[i] = concept.getDrawable();
            }
            // Create drawable and set width for each item.
            LayerDrawable drawable = new LayerDrawable(drawables);
            // Layer i is inset by i slots on the left and by the remaining slots on the right,
            // where a slot is size plus padding, so the squares sit in one row. With three
            // concepts and slot s: layer 0 gets left/right insets (0, 2s), layer 1 gets (s, s) and
            // layer 2 gets (2s, 0).
            for (int i = 0; i < count; ++i)
                drawable.setLayerInset(i, (size + padding) * i, 0, (count - i - 1) * (size + padding), 0);
            return drawable;
        }
        return null;
    }

    public int getColor() {
        return getColor(mId);
    }

    /**
     * Builds a new square swatch on each call, sized from the size_concept_image dimension and
     * filled solid with this concept's color.
     */
    public ShapeDrawable getDrawable() {
        ShapeDrawable drawable = new ShapeDrawable();
        int size = CoralUtility.getInstance().getDimension(R.dimen.size_concept_image);
        drawable.setIntrinsicHeight(size);
        drawable.setIntrinsicWidth(size);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        drawable.getPaint().setColor(getColor());
        return drawable;
    }

}
