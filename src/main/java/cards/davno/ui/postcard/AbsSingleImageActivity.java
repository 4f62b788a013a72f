/*
 * Displays one postcard image at a time in a swipeable pager and keeps the chosen index in
 * position. For that image it either opens MessageEnterActivity or, when the image is premium and
 * no subscription is active, sends the user to the store. position comes from the launching intent
 * or from saved state, moves with each swipe through PageChangeListener, and is read by
 * sendButtonClicked. onResume decides, in a fixed order, whether to replay a send after a
 * purchase, close after an after-send ad, show that ad, or just resume the bottom banner.
 */
package cards.davno.ui.postcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cards.davno.Config;
import cards.davno.InAppBilling;
import cards.davno.R;
import cards.davno.configs.AppodealManager;
import cards.davno.configs.ImageManager;
import cards.davno.model.Image;
import cards.davno.ui.VisualAttr;
import cards.davno.util.Analytics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tobishiba.circularviewpager.library.CircularViewPagerHandler;

import java.util.List;

import timber.log.Timber;

public abstract class AbsSingleImageActivity extends AppCompatActivity {
    /**
     * Intent extra key carrying an index into ImageManager's image list; it is used both to open
     * this screen and to pass the chosen image on to MessageEnterActivity.
     */
    public static String IMAGE_ID = "id";

    private List<Image> images;
    private ImageManager imageManager;
    private ViewPager imageViewPager;
    private TextView header;
    /**
     * Zero-based index into the image list; the pager page that shows it is position + 1.
     */
    private int position;

    /**
     * Set when the user is sent to the store for a premium image, so the send can resume on
     * return; it is saved across recreation.
     */
    private boolean openMessageActivityAfterShop;
    private boolean shownAfterSendAds;

    private TextView tvSendViaPost;

    private Analytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_image);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Intent intent = getIntent();
        imageManager = ImageManager.getInstance(this);

        // Saved state wins over the intent, so a recreated activity returns to the last swiped
        // image rather than the one it was opened with.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
            openMessageActivityAfterShop = savedInstanceState.getBoolean("openMessageActivityAfterShop");
        } else {
            position = intent.getExtras().getInt(IMAGE_ID);
        }

        imageViewPager = findViewById(R.id.imageViewPager);

        header = findViewById(R.id.header);
        Image image = imageManager.getImages().get(position);
        header.setText(image.name);

        analytics = Analytics.with(FirebaseAnalytics.getInstance(this));
        analytics.openScreenWithPostLink(image.id);

        images = ImageManager.getInstance(this).getImages();
        SwipeImageAdapter adapter = new SwipeImageAdapter(this, getSupportFragmentManager(), images);

        // The pager is sized to a square of the adapter's image size, with equal side margins
        // taken from VisualAttr.
        int imageSize = adapter.getImageSize();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageSize, imageSize);
        int bigSpace = (int) VisualAttr.getPadding(this);
        layoutParams.setMargins(bigSpace, 0, bigSpace, 0);
        imageViewPager.setLayoutParams(layoutParams);

        imageViewPager.setAdapter(adapter);
        imageViewPager.addOnPageChangeListener(new PageChangeListener(imageViewPager));
        // Offset by one because page p shows image p - 1, matching index - 1 in
        // PageChangeListener; for example, index 0 opens on page 1.
        imageViewPager.setCurrentItem(position + 1);

        AppodealManager appodealManager = AppodealManager.getInstance(this);
        if (appodealManager != null) {
            appodealManager.resolveCardBottomBanner(this);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Timber.d("onSaveInstanceState");

        outState.putInt("position", position);
        outState.putBoolean("openMessageActivityAfterShop", openMessageActivityAfterShop);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Order matters: a pending post-purchase send is checked first, then returning after an
        // after-send ad closes the screen, then a sent message triggers the ad; only when none of
        // these apply does the banner resume.
        if (needOpenMessageActivityAfterShop()) {
            sendButtonClicked(findViewById(R.id.btnSend));
        } else if (shownAfterSendAds) {
            finish();
        } else if (MessageEnterActivity.sendMessage) {
            showInterstitial();
        } else {
            AppodealManager appodealManager = AppodealManager.getInstance(this);
            if (appodealManager != null) {
                appodealManager.resumeCardBottomBanner(this);
            }
        }
    }

    /**
     * Consumes the flag by clearing it on every call, so a send is replayed at most once, and only
     * when billing exists and premium is now active. A user who returns from the store without
     * buying stays on this screen.
     */
    private boolean needOpenMessageActivityAfterShop() {
        boolean premiumActive = Config.get().hasBilling() && InAppBilling.getInstance().isPremiumActive();
        boolean openedAfterShop = premiumActive && openMessageActivityAfterShop;
        openMessageActivityAfterShop = false;
        return openedAfterShop;
    }

    /**
     * Closes the screen when no ad manager exists or no after-send ad is needed; otherwise it
     * shows the ad and sets shownAfterSendAds so the next onResume finishes.
     */
    private void showInterstitial() {
        AppodealManager appodealManager = AppodealManager.getInstance(this);
        if (appodealManager == null) {
            finish();
        } else if (appodealManager.needAfterSendAds()) {
            appodealManager.resolveAfterSendBanner(this);
            shownAfterSendAds = true;
        } else {
            finish();
        }
    }

    public void sendButtonClicked(View v) {
        Image image = imageManager.getImages().get(position);
        // Nothing happens until the image reports itself cached, so a tap before that is ignored.
        if (!image.isCached()) return;

        if (isSendingAllowed(image)) {
            startActivity(new Intent(this, MessageEnterActivity.class).putExtra(IMAGE_ID, position));
        } else {
            Intent storeIntent = Config.get().getStoreIntent(this);
            // Set before leaving for the store so onResume can repeat this call once premium
            // becomes active.
            openMessageActivityAfterShop = true;
            analytics.trySendPremiumPostcard(image.id);
            startActivity(storeIntent);
        }
    }

    private boolean isSendingAllowed(Image image) {
        // Sending is blocked only when billing exists, the image is premium and premium is
        // inactive; for example, a premium image with billing switched off is still allowed.
        return !Config.get().hasBilling() || !image.isPremium || InAppBilling.getInstance().isPremiumActive();
    }

    public void cancelButtonClicked(View v) {
        finish();
    }

    class PageChangeListener extends CircularViewPagerHandler {

        PageChangeListener(ViewPager pager) {
            super(pager);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            Timber.tag("PageTag").d("position = " + position);
            // Page p maps to image p - 1; with 3 images, pages 1 to 3 map to indexes 0 to 2, while
            // page 0 and any page above 3 fall outside the list and leave position and header
            // unchanged.
            int index = position - 1;
            if (index < images.size() && index >= 0) {
                setPosition(index);
                header.setText(images.get(index).name);
            }
        }
    }
}
