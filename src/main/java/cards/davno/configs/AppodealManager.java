/*
 * Turns the ad settings saved by ConfigsDownloader into Appodeal calls. getInstance builds one
 * shared instance from three preference values and parses "admob_config" into AdsConfig. Each
 * resolve or resume method then checks its own AdsConfig flag together with showAds(), and only if
 * both pass does it initialize the SDK for banners or interstitials and show or resume them. The
 * resolve methods call Appodeal.initialize themselves, so they do not rely on initialize(Activity)
 * having run first.
 */
package cards.davno.configs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

import cards.davno.Config;
import cards.davno.InAppBilling;
import cards.davno.R;

import com.appodeal.ads.Appodeal;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import timber.log.Timber;

public class AppodealManager {
	
	/**
	 * Shared cache. It stays null until both required preferences exist, so later getInstance
	 * calls keep retrying the read.
	 */
	private static AppodealManager mInstance;
	
	private final String appodealId;
	private boolean gdprConsent;
	private AdsConfig adsConfig;

	public static AppodealManager getInstance(Context context) {
		if (mInstance == null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String adsConfigJson = prefs.getString("admob_config", null);
			String appodealId = prefs.getString("appodeal_id", null);
			boolean gdprConsent = prefs.getBoolean("gdpr_consent", false);
			// A missing ads config or Appodeal id returns null without caching anything, so
			// callers must handle null. gdpr_consent alone may be absent, and it then defaults to
			// false.
			if (adsConfigJson == null) return null;
			if (appodealId == null) return null;
			mInstance = new AppodealManager(adsConfigJson, appodealId, gdprConsent);
		}
		return mInstance;
	}
	
	/**
	 * Clearing the cache forces the preferences to be read again, for example after a download has
	 * rewritten admob_config. The call can still return null.
	 */
	public static AppodealManager updateInstance(Context context) {
		mInstance = null;
		return getInstance(context);
	}

	private AppodealManager(String adsConfigJson, String appodealId, boolean gdprConsent) {
		this.appodealId = appodealId;
		this.gdprConsent = gdprConsent;
		adsConfig = new GsonBuilder().create().fromJson(adsConfigJson, AdsConfig.class);

	}
	
	public void initialize(Activity activity) {
		// Banner ads are initialized if either bottom-banner flag is set, and interstitials if
		// either after-action flag is set. With both groups enabled, the SDK is initialized twice,
		// once per ad type.
		if (adsConfig.listBottomBanner && showAds() || adsConfig.cardBottomBanner && showAds()) {
			Appodeal.disableLocationPermissionCheck();
			Appodeal.initialize(activity, appodealId, Appodeal.BANNER, gdprConsent);
		}
		if (adsConfig.afterShowBanner && showAds() || adsConfig.afterSendBanner && showAds()) {
			Appodeal.disableLocationPermissionCheck();
			Appodeal.initialize(activity, appodealId, Appodeal.INTERSTITIAL, gdprConsent);
		}
	}
	
	public void resolveListBottomBanner(Activity activity) {
		if (adsConfig.listBottomBanner && showAds()) {
			Timber.tag("AppDealTag").d("adsConfig.listBottomBanner");
			final RelativeLayout adViewContainer = activity.findViewById(R.id.adViewContainer);
			// If the current layout has no adViewContainer, nothing is initialized or shown, so
			// that screen simply gets no banner.
			if (adViewContainer == null) return;

			// Initialize and Show the Appodeal Ad
			Appodeal.disableLocationPermissionCheck();
			// The banner view id is set before show, so the BANNER_VIEW shown next is placed into
			// R.id.appodealBannerView.
			Appodeal.setBannerViewId(R.id.appodealBannerView);
			Appodeal.initialize(activity, appodealId, Appodeal.BANNER, gdprConsent);
			Appodeal.show(activity, Appodeal.BANNER_VIEW);
		}
	}

	public void resumeListBottomBanner(Activity activity) {
		if (adsConfig.listBottomBanner && showAds()) {
			// Uses the same condition as resolveListBottomBanner, so a banner is resumed only
			// where one could have been shown.
			Appodeal.onResume(activity, Appodeal.BANNER);
		}
	}

	/**
	 * Same steps as resolveListBottomBanner, but gated by cardBottomBanner. Both methods target
	 * the same container and banner view ids.
	 */
	public void resolveCardBottomBanner(Activity activity) {
		if (adsConfig.cardBottomBanner && showAds()) {
			final RelativeLayout adViewContainer = activity.findViewById(R.id.adViewContainer);
			if (adViewContainer == null) return;
			// Initialize and Show the Appodeal Ad
			Appodeal.disableLocationPermissionCheck();
			Appodeal.setBannerViewId(R.id.appodealBannerView);
			Appodeal.initialize(activity, appodealId, Appodeal.BANNER, gdprConsent);
			Appodeal.show(activity, Appodeal.BANNER_VIEW);
		}
	}

	public void resumeCardBottomBanner(Activity activity) {
		if (adsConfig.cardBottomBanner && showAds()) {
			Appodeal.onResume(activity, Appodeal.BANNER);
		}
	}

	public void resolveAfterShowBanner(Activity activity) {
		if (adsConfig.afterShowBanner && showAds()) {
			Timber.tag("AppDealTag").d("adsConfig.afterShowBanner");
			Appodeal.disableLocationPermissionCheck();
			Appodeal.initialize(activity, appodealId, Appodeal.INTERSTITIAL, gdprConsent);
			Appodeal.show(activity, Appodeal.INTERSTITIAL);
		}
	}
	
	/**
	 * Lets a caller learn in advance whether an after-send interstitial will be shown, using the
	 * same test as resolveAfterSendBanner.
	 */
	public boolean needAfterSendAds() {
		return adsConfig.afterSendBanner && showAds();
	}

	public void resolveAfterSendBanner(Activity activity) {
		if (adsConfig.afterSendBanner && showAds()) {
			Timber.tag("AppDealTag").d("adsConfig.afterSendBanner");
			Appodeal.disableLocationPermissionCheck();
			Appodeal.initialize(activity, appodealId, Appodeal.INTERSTITIAL, gdprConsent);
			Appodeal.show(activity, Appodeal.INTERSTITIAL);
		}
	}
	
	/**
	 * Ads are on when Config.get().hasBilling() is false, or when it is true and
	 * InAppBilling.showAds() returns true. Every ad method combines its own flag with this check.
	 */
	public static boolean showAds() {
		return (!Config.get().hasBilling()) || (InAppBilling.showAds());
	}
	
	/**
	 * Mirrors the "admobConfig" object stored by ConfigsDownloader. Key names are case-sensitive:
	 * "ListBottomBanner" and "CardBottomBanner" start uppercase, the "after" keys do not. A missing
	 * flag is false.
	 */
	class AdsConfig {
		@SerializedName("adAppId") public String adAppId;
		@SerializedName("ListBottomBanner") public boolean listBottomBanner;
		@SerializedName("ListBottomBannerId") public String listBottomBannerId;
		@SerializedName("CardBottomBanner") public boolean cardBottomBanner;
		@SerializedName("CardBottomBannerId") public String cardBottomBannerId;
		@SerializedName("afterShowBanner") public boolean afterShowBanner;
		@SerializedName("afterShowBannerId") public String afterShowBannerId;
		@SerializedName("afterSendBanner") public boolean afterSendBanner;
		@SerializedName("afterSendBannerId") public String afterSendBannerId;

		public AdsConfig() {}
	}

}
