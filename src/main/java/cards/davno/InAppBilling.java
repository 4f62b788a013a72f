package cards.davno;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Premium is an owned subscription. Listeners hear when it turns on or off.
 */
public class InAppBilling implements PurchasesUpdatedListener {

    public interface PremiumChangeListener {
        void onPremiumChanged(boolean premiumActivated);
    }

    private static final List<String> SUBS = Arrays.asList("premium_month", "premium_year");

    private static InAppBilling instance;

    private final BillingClient billingClient;
    private final List<PremiumChangeListener> listeners = new ArrayList<>();
    private boolean premiumActive;

    public static void init(Context context) {
        instance = new InAppBilling(context);
    }

    public static InAppBilling getInstance() {
        return instance;
    }

    public static boolean showAds() {
        return !instance.isPremiumActive();
    }

    private InAppBilling(Context context) {
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    setPurchases(billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public boolean isPremiumActive() {
        return premiumActive;
    }

    public void addPremiumChangeListener(PremiumChangeListener listener) {
        listeners.add(listener);
    }

    public void querySubs(SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(SUBS).setType(BillingClient.SkuType.SUBS).build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    public void launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            setPurchases(purchases);
        }
    }

    private void setPurchases(List<Purchase> purchases) {
        boolean active = false;
        for (Purchase purchase : purchases) {
            active |= SUBS.contains(purchase.getSku());
        }
        if (active != premiumActive) {
            premiumActive = active;
            for (PremiumChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPremiumChanged(active);
            }
        }
    }
}
