/*
 * Parses the stickers JSON to expose animatedIcon. fromJson never returns null: when Gson yields
 * null, for example for null or empty input, an empty instance is returned.
 */
package cards.davno.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import timber.log.Timber;

public class Stickers {
    @SerializedName("animatedIcon")
    private String animatedIcon;

    private Stickers() {

    }

    public static Stickers fromJson(String json) {
        Timber.d("Stickers fromJson: " + json);
        Stickers instance = new Gson().fromJson(json, Stickers.class);
        return instance != null ? instance : new Stickers();
    }

    public String getAnimatedIcon() {
        return animatedIcon;
    }
}
