/*
 * Wraps a FirebaseAnalytics instance and logs a fixed set of named events. Each method builds a
 * fresh Bundle and logs it under its event name. When the event concerns a postcard, the method
 * first adds the postcard id under one shared parameter key. The rate-app and remove-ads events
 * carry an empty bundle.
 */
package cards.davno.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    /**
     * These strings are the event names passed to logEvent, so renaming one starts a separate
     * event rather than continuing the old one.
     */
    private final String EVENT_CARD_CLICK = "card_click";

    private final String EVENT_OPEN_SCREEN_WITH_POST_LINK = "open_screen_with_post_link";
    private final String EVENT_ON_SCREEN_WITH_POST_LINK_CLICK = "screen_with_post_link_click";

    private final String EVENT_REMOVE_ADS_CLICK = "remove_ads_click";

    private final String EVENT_TRY_SEND_PREMIUM_POSTCARD = "try_send_premium_postcard";

    private final String EVENT_RATE_APP_DIALOG_DISPLAYED = "rate_app_dialog_displayed";
    private final String EVENT_RATE_APP_NOT_NOW = "rate_app_not_now";
    private final String EVENT_RATE_APP_FIVE = "rate_app_5";
    private final String EVENT_RATE_APP_MSG_TO_DEV = "rate_app_message_to_devs";

    /**
     * Parameter key shared by every postcard event, so all of them record the id under the same
     * field.
     */
    private final String POSTCARD_ID = "postcard_id";

    FirebaseAnalytics firebase;

    private Analytics(FirebaseAnalytics firebase) {
        this.firebase = firebase;
    }

    /**
     * Creates a new wrapper on each call; it holds no state beyond the FirebaseAnalytics it was
     * given.
     */
    public static Analytics with(FirebaseAnalytics firebase) {
        return new Analytics(firebase);
    }

    public void postcardClick(String postcardId) {
        Bundle bundle = new Bundle();
        bundle.putString(POSTCARD_ID, postcardId);
        firebase.logEvent(EVENT_CARD_CLICK, bundle);
    }

    public void openScreenWithPostLink(String postcardId) {
        Bundle bundle = new Bundle();
        bundle.putString(POSTCARD_ID, postcardId);
        firebase.logEvent(EVENT_OPEN_SCREEN_WITH_POST_LINK, bundle);
    }

    public void screenWithPostLinkClick(String postcardId) {
        Bundle bundle = new Bundle();
        bundle.putString(POSTCARD_ID, postcardId);
        firebase.logEvent(EVENT_ON_SCREEN_WITH_POST_LINK_CLICK, bundle);
    }

    public void removeAdsClick() {
        Bundle bundle = new Bundle();
        // An empty bundle is passed rather than null, so the event is logged with no parameters.
        firebase.logEvent(EVENT_REMOVE_ADS_CLICK, bundle);
    }

    public void trySendPremiumPostcard(String postcardId) {
        Bundle bundle = new Bundle();
        bundle.putString(POSTCARD_ID, postcardId);
        firebase.logEvent(EVENT_TRY_SEND_PREMIUM_POSTCARD, bundle);
    }

    public void rateAppDisplayed() {
        Bundle bundle = new Bundle();
        firebase.logEvent(EVENT_RATE_APP_DIALOG_DISPLAYED, bundle);
    }

    public void rateAppNotNow() {
        Bundle bundle = new Bundle();
        firebase.logEvent(EVENT_RATE_APP_NOT_NOW, bundle);
    }

    public void rateAppFive() {
        Bundle bundle = new Bundle();
        firebase.logEvent(EVENT_RATE_APP_FIVE, bundle);
    }

    public void rateAppMsgToDev() {
        Bundle bundle = new Bundle();
        firebase.logEvent(EVENT_RATE_APP_MSG_TO_DEV, bundle);
    }
}
