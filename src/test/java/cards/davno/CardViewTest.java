package cards.davno;

import static cards.davno.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cards.davno.ui.main.MainActivity;
import cards.davno.ui.postcard.AbsSingleImageActivity;
import cards.davno.ui.postcard.MessageEnterActivity;
import cards.davno.ui.postcard.SingleImageActivity;
import cards.davno.ui.shop.ShopActivity;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.Glide;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The card screen. */
@RunWith(RobolectricTestRunner.class)
public class CardViewTest {
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void pagerWrapsHeaderFollowsCardIsCachedSendGoesToMessageOrStore() {
        MainActivity main = AppDriver.startWithConsent();
        ActivityController<SingleImageActivity> controller = AppDriver.openCard(main, 0);
        SingleImageActivity card = controller.get();
        ViewPager pager = card.findViewById(R.id.imageViewPager);
        TextView header = card.findViewById(R.id.header);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Roses", header.getText().toString());
        assertTrue(AppDriver.logged("FirebaseAnalytics", "open_screen_with_post_link postcard_id=101"));
        idleUntil(() -> new File(card.getFilesDir(), "cards_cache/card1.jpg").exists());

        // past the last card: the extra page mirrors the first, and the pager settles on it
        pager.setCurrentItem(4, false);
        assertEquals("Golden cake", header.getText().toString());
        pager.setCurrentItem(5, true);
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            pager.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Roses", header.getText().toString());

        card.findViewById(R.id.btnSend).performClick();
        Intent message = shadowOf(card).getNextStartedActivity();
        assertEquals(MessageEnterActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(0, message.getIntExtra(AbsSingleImageActivity.IMAGE_ID, -1));

        // a premium card while unpaid: the store, and the send goes on once premium is bought
        pager.setCurrentItem(4, false);
        idleUntil(() -> new File(card.getFilesDir(), "cards_cache/card4.jpg").exists());
        card.findViewById(R.id.btnSend).performClick();
        assertEquals(ShopActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppDriver.logged("FirebaseAnalytics", "try_send_premium_postcard postcard_id=104"));
        BillingClient.completePurchaseForTest("premium_month");
        controller.pause().resume();
        message = shadowOf(card).getNextStartedActivity();
        assertEquals(MessageEnterActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(3, message.getIntExtra(AbsSingleImageActivity.IMAGE_ID, -1));
    }
}
