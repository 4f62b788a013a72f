package cards.davno;

import android.content.Context;
import android.content.Intent;

import cards.davno.ui.shop.ShopActivity;

import java.util.Locale;

/**
 * What this build of the app offers: billing (premium), the rating prompt, and the language it asks
 * the config server for.
 */
public class Config {
    private static final Config instance = new Config();

    public static Config get() {
        return instance;
    }

    public boolean hasBilling() {
        return true;
    }

    public boolean needAppRated() {
        return true;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The screen where premium is bought.
     */
    public Intent getStoreIntent(Context context) {
        return new Intent(context, ShopActivity.class);
    }
}
