/*
 * Stand-in for the Play billing client (the served releases lack this API). It reaches no store:
 * offers come from stubs/resources/billing/catalogue.tsv, nothing is ever owned and a billing flow
 * ends unpaid. Only a test may call completePurchaseForTest to make a purchase owned.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return lastClient = new BillingClient(listener);
        }
    }

    private static BillingClient lastClient;

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Reports OK at once, without binding to anything, where the library connects to the Play
        // service first.
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("/billing/catalogue.tsv"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\t");
                // Answers at once on the calling thread from a classpath file, unlike the library,
                // which queries Play asynchronously.
                if (params.getSkusList().contains(f[0])) details.add(new SkuDetails(f[1], f[2], f[3]));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        responseListener.onSkuDetailsResponse(new SkuDetails.SkuDetailsResult(details));
    }

    /** The flow ends unpaid. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Shows no purchase screen and always reports USER_CANCELED with null purchases, unlike
        // the library's Play flow.
        listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.OK;
    }

    /** For tests only: the last built client's user buys sku. */
    public static void completePurchaseForTest(String sku) {
        Purchase purchase = new Purchase(sku);
        lastClient.owned.add(purchase);
        lastClient.listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
    }
}
