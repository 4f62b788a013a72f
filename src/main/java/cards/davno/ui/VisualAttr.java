/*
 * Holds the app's themed action-bar color and padding, read from the JSON string stored under
 * "visual_attributes" in the default shared preferences and cached in one static instance. The
 * static getters build that cache on first use, and updateInstance rebuilds it so later calls see
 * newly stored values. When the JSON is absent or malformed, parsing falls back to a fixed gray
 * and 5 dp.
 */
package cards.davno.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import org.json.JSONObject;

import timber.log.Timber;

public class VisualAttr {
    /**
     * Lazily created cache shared by both static getters; updateInstance replaces it as a whole.
     */
    private static VisualAttr instance;

    private final int actionBarColor;
    /**
     * Already converted from dp to pixels for the current display.
     */
    private final float padding;

    private static VisualAttr getInstance(Context context) {
        Timber.tag("VisAttrTag").d("getInstance");
        if (instance == null) {
            SharedPreferences shPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String json = shPreferences.getString("visual_attributes", null);
            instance = fromJson(context, json);
        } else {
            Timber.tag("VisAttrTag").d("instance != null");
        }
        return instance;
    }

    /**
     * Unlike getInstance, this re-reads the preference every time, so call it after the stored
     * JSON changes.
     */
    public static void updateInstance(Context context) {
        SharedPreferences shPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = shPreferences.getString("visual_attributes", null);
        instance = fromJson(context, json);
    }

    private VisualAttr(int actionBarColor, float padding) {
        this.actionBarColor = actionBarColor;
        this.padding = padding;
    }

    /**
     * The catch turns every failure into the defaults, so this never returns null: a null or
     * malformed JSON, a missing key, an unparsable color, or a padding string too short or not
     * numeric.
     */
    private static VisualAttr fromJson(Context context, String json) {
        Timber.tag("VisAttrTag").d("fromJson, json = " + json);
        Resources resources = context.getResources();
        int actionBarColor;
        float padding;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String actionBarColorStr = jsonObject.getString("actionBarColor");
            String paddingStr = jsonObject.getString("padding");
            Timber.tag("VisAttrTag").d("colorStr = " + actionBarColorStr);
            Timber.tag("VisAttrTag").d("paddingStr = " + paddingStr);
            actionBarColor = Color.parseColor(actionBarColorStr);
            // padding comes with a two-character unit suffix, e.g. "5dp"
            int paddingInt = Integer.parseInt(paddingStr.substring(0, (paddingStr.length()-2)));
            // "12dp" yields 12, and applyDimension multiplies it by the display density, so on a
            // density of 2.0 the padding is 24.0 px.
            padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingInt , resources.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
            actionBarColor = Color.parseColor("#FFA7A7A7");
            padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5 , resources.getDisplayMetrics());
        }

        return new VisualAttr(actionBarColor, padding);
    }

    public static int getActionBarColor(Context context) {
        return getInstance(context).actionBarColor;
    }
    public static float getPadding(Context context) {
        return getInstance(context).padding;
    }
}
