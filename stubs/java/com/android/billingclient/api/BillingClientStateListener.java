/*
 * Stand-in for the Play billing client (the served releases lack this API). It reaches no store:
 * offers come from stubs/resources/billing/catalogue.tsv, nothing is ever owned and a billing flow
 * ends unpaid. Only a test may call completePurchaseForTest to make a purchase owned.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
    void onBillingServiceDisconnected();
}
