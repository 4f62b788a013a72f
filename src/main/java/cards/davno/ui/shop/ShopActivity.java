/*
 * Shows the in-app subscription offers and starts a purchase when one is tapped. onCreate hands an
 * empty list to the adapter, registers with the shared InAppBilling instance for premium changes
 * and asks it for subscription details. The response refills that same list and refreshes the
 * adapter. A buy click maps the row position back to its SkuDetails and launches the billing flow,
 * and the screen closes itself once premium becomes active.
 */
package cards.davno.ui.shop;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cards.davno.InAppBilling;
import cards.davno.R;
import cards.davno.ui.VisualAttr;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends AppCompatActivity implements ShopOffersAdapter.OnBuyClickListener,
        InAppBilling.PremiumChangeListener,
        SkuDetailsResponseListener {
    InAppBilling inAppBilling;
    private ShopOffersAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it must be changed in place rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<SkuDetails> skuDetailsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        colorizeActionBar();

        final RecyclerView rvOffers = findViewById(R.id.rvOffers);

        skuDetailsList = new ArrayList<>();
        adapter = new ShopOffersAdapter(this, skuDetailsList);
        adapter.setOnBuyClickListener(this);
        rvOffers.setLayoutManager(new LinearLayoutManager(this));
        rvOffers.setAdapter(adapter);

        inAppBilling = InAppBilling.getInstance();
        inAppBilling.addPremiumChangeListener(this);
        inAppBilling.querySubs(this);
    }

    private void colorizeActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(VisualAttr.getActionBarColor(this)));
        }
    }

    @Override
    public void onSkuDetailsResponse(SkuDetails.SkuDetailsResult result) {
        updateInAppPurchaseList(result.getSkuDetailsList());
    }

    private void updateInAppPurchaseList(List<SkuDetails> list) {
        try {
            // Clearing first makes each response replace the offers instead of appending to them;
            // if the result's list is null, addAll throws and the screen is left with no offers.
            skuDetailsList.clear();
            skuDetailsList.addAll(list);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBuyButtonClick(int position) {
        SkuDetails skuDetails = skuDetailsList.get(position);
        inAppBilling.launchBillingFlow(this, skuDetails);
    }

    @Override
    public void onPremiumChanged(boolean premiumActivated) {
        if (premiumActivated) {
            finish();
        }
    }
}
