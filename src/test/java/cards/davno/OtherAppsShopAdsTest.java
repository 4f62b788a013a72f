/*
 * End-to-end Robolectric tests, driven through AppDriver, of the other-apps list, the shop with
 * its billing client, and where Appodeal ads appear. Each test starts the app and follows the
 * intents each screen starts to reach the next activity. Results are read from views, toasts, and
 * the log lines kept under the FirebaseAnalytics and Appodeal tags. Purchases go through
 * BillingClient.completePurchaseForTest, which acts on the client built most recently. Glide is
 * torn down after every test so that no image loads carry over.
 */
package cards.davno;

import static cards.davno.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cards.davno.configs.AppodealManager;
import cards.davno.ui.main.MainActivity;
import cards.davno.ui.other_apps.OtherAppsActivity;
import cards.davno.ui.postcard.MessageEnterActivity;
import cards.davno.ui.postcard.SingleImageActivity;
import cards.davno.ui.shop.ShopActivity;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Other apps, shop and premium, ads. */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsShopAdsTest {
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void otherAppsListsTheAppsOpensTheLinkToastsWithoutAnAppAndCloses() {
        MainActivity main = AppDriver.startWithConsent();
        shadowOf(main).clickMenuItem(R.id.action_other_apps);
        OtherAppsActivity apps = AppDriver.follow(main, OtherAppsActivity.class).get();
        ListView list = apps.findViewById(R.id.allAppsListView);
        // The list shows two apps, and the second row is expected to be "Easter Cards".
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Easter Cards", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        // Waits for the row icon to load before the list is clicked.
        idleUntil(() -> ((ImageView) row.findViewById(R.id.imageView)).getDrawable() != null);

        shadowOf(list).performItemClick(1);
        Intent link = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=cards.davno.easter", link.getDataString());

        // From here, an intent must resolve to an installed activity or Robolectric throws
        // ActivityNotFoundException. So the click on row 0 is expected to end in the not-found
        // toast, and the screen stays open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(list).performItemClick(0);
        assertEquals(apps.getString(R.string.activity_not_fount_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(apps.isFinishing());

        shadowOf(apps).clickMenuItem(R.id.action_choose_card);
        assertTrue(apps.isFinishing());
    }

    @Test
    public void shopListsOffersStaysOpenUnpaidAndClosesWhenPremiumTurnsOn() {
        MainActivity main = AppDriver.startWithConsent();
        shadowOf(main).clickMenuItem(R.id.action_remove_ads);
        assertTrue(AppDriver.logged("FirebaseAnalytics", "remove_ads_click"));
        ShopActivity shop = AppDriver.follow(main, ShopActivity.class).get();
        RecyclerView offers = shop.findViewById(R.id.rvOffers);
        // Waits until the second offer is bound, which means both offers are in place before the
        // first one is read.
        idleUntil(() -> offers.findViewHolderForAdapterPosition(1) != null);
        View offer = offers.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Premium for a month", ((TextView) offer.findViewById(R.id.tvName)).getText().toString());
        assertEquals("All premium cards, no ads", ((TextView) offer.findViewById(R.id.tvDescription)).getText().toString());
        Button buy = offer.findViewById(R.id.btnBuy);
        // The price string is expected to be wrapped in shop_offer_price_mask, for example "$0.99"
        // formatted into that mask.
        assertEquals(shop.getString(R.string.shop_offer_price_mask, "$0.99"), buy.getText().toString());

        // With this billing client the flow reports USER_CANCELED, so the shop stays open and ads
        // stay on.
        buy.performClick();
        assertFalse(shop.isFinishing());
        assertTrue(AppodealManager.showAds());

        // Buys on the client built last, which the assertions expect to close the shop, stop ads
        // and hide the remove-ads item.
        BillingClient.completePurchaseForTest("premium_month");
        assertTrue(shop.isFinishing());
        assertFalse(AppodealManager.showAds());
        // A new menu is built and passed through create and prepare, so item visibility reflects
        // the premium state at this moment.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_remove_ads).isVisible());
    }

    /** Opens the first card and its message screen; returns what was shown on the way. */
    private static List<String> adsShownOpeningCardAndMessage(MainActivity main) {
        // Clears the log so that only the lines from this pass are collected.
        ShadowLog.clear();
        SingleImageActivity card = AppDriver.openCard(main, 0).get();
        // Waits until the card image is cached before Send is pressed.
        idleUntil(() -> new File(card.getFilesDir(), "cards_cache/card1.jpg").exists());
        card.findViewById(R.id.btnSend).performClick();
        AppDriver.follow(card, MessageEnterActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Appodeal")) {
            if (item.msg.startsWith("show") || item.msg.startsWith("initialize")) shown.add(item.msg);
        }
        return shown;
    }

    @Test
    public void adsShowOnlyWhereTheConfigEnablesThemWithTheStoredConsentAndNeverWithPremium() {
        // Goes through the download and GDPR screens while refusing consent, so every Appodeal
        // initialize line is expected to carry consent=false.
        MainActivity main = AppDriver.passDownloadAndGdpr(AppDriver.launch(AppDriver.SERVER.updateUrl()).get(), false);
        assertTrue(AppDriver.logged("Appodeal", "initialize local-appodeal-key 4 consent=false"));
        assertTrue(AppDriver.logged("Appodeal", "show 64"));
        // Opening a card and then its message screen is expected to add one more initialize and
        // show pair to the log.
        assertEquals("[initialize local-appodeal-key 4 consent=false, show 64, "
                        + "initialize local-appodeal-key 3 consent=false, show 3]",
                adsShownOpeningCardAndMessage(main).toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Edits the stored config text directly: it removes the CardBottomBanner entry and sets
        // afterShowBanner to false. The replacements match only this exact spacing, so a
        // differently formatted config would be left unchanged. updateInstance then has
        // AppodealManager read the edited config again.
        prefs.edit().putString("admob_config", prefs.getString("admob_config", "")
                .replace("\"CardBottomBanner\":true,", "")
                .replace("\"afterShowBanner\":true", "\"afterShowBanner\":false")).commit();
        AppodealManager.updateInstance(main);
        assertEquals("[]", adsShownOpeningCardAndMessage(main).toString());

        // Turns every "false" in the config into "true", so ads are enabled again and only the
        // premium purchase can explain an empty result.
        prefs.edit().putString("admob_config", prefs.getString("admob_config", "").replace("false", "true")).commit();
        AppodealManager.updateInstance(main);
        BillingClient.completePurchaseForTest("premium_year");
        assertEquals("[]", adsShownOpeningCardAndMessage(main).toString());
    }
}
