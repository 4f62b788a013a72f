/*
 * Binds each SkuDetails in the list it is given to a row showing the title, the description and a
 * buy button labelled with the price. The list is shared with its owner, so the owner changes it
 * and then calls notifyDataSetChanged. Each view holder remembers the position it was last bound
 * to and reports that position to the buy listener when its button is tapped.
 */
package cards.davno.ui.shop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cards.davno.R;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class ShopOffersAdapter extends RecyclerView.Adapter<ShopOffersAdapter.ShopOffersViewHolder> {
    private Context context;
    private List<SkuDetails> skuDetailsList;
    private ShopOffersAdapter.OnBuyClickListener onBuyClickListener;

    /**
     * Only a ShopActivity can be set here; until one is set, taps on the buy button are ignored.
     */
    public void setOnBuyClickListener(ShopActivity shopActivity) {
        onBuyClickListener = shopActivity;
    }

    public interface OnBuyClickListener {
        void onBuyButtonClick(int position);
    }

    public ShopOffersAdapter(Context context, List<SkuDetails> skuDetailsList) {
        this.context = context;
        this.skuDetailsList = skuDetailsList;
    }

    @Override
    public ShopOffersAdapter.ShopOffersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_shop_offers, parent, false);
        return new ShopOffersViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ShopOffersAdapter.ShopOffersViewHolder holder, int position) {
        // Stored on every bind because holders are recycled, and a reused holder must report its
        // new row rather than the one it showed before.
        holder.setCurrentPosition(position);

        SkuDetails skuDetails = skuDetailsList.get(position);
        holder.tvName.setText(skuDetails.getTitle());
        holder.tvDescription.setText(skuDetails.getDescription());
        // The price text is upper-cased and then placed into the shop_offer_price_mask string
        // resource, which becomes the button label.
        String offerPrice = context.getString(R.string.shop_offer_price_mask, skuDetails.getPrice().toUpperCase());
        holder.btnBuy.setText(offerPrice);
    }

    @Override
    public int getItemCount() {
        return skuDetailsList.size();
    }

    class ShopOffersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvName;
        private TextView tvDescription;
        private TextView tvPeriod;
        private Button btnBuy;
        private int currentPosition;

        ShopOffersViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            btnBuy = itemView.findViewById(R.id.btnBuy);
            btnBuy.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnBuy) {
                // Passes the row index recorded by the last bind; the listener uses it to index
                // the same list that was bound.
                if (onBuyClickListener != null) onBuyClickListener.onBuyButtonClick(currentPosition);
            }
        }

        void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }
    }
}
