/*
 * Lists in-app coin packages, showing each package's coin count and price in a row. The list
 * passed to the constructor is kept by reference. Taps on the price text or the whole row report
 * the tapped position and the full list to the ClickItemPosition callback.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.models.coinpackages.CoinsPackItem;
import com.lanbera.anveshijain.models.sqlite.InAppPackages;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;

import java.util.List;

public class LiveInAppPackagesAdapter extends RecyclerView.Adapter<LiveInAppPackagesAdapter.ViewHolder> {

    public Context mContext;
    public ClickItemPosition clickItemPosition;
    public CoinsPackItem coinPacks[];
    public List<InAppPackages> inAppProductItemsList;

    public LiveInAppPackagesAdapter(Context context, List<InAppPackages> inAppProductItemsList, ClickItemPosition click) {
        this.mContext = context;
        this.inAppProductItemsList = inAppProductItemsList;
        this.clickItemPosition = click;
    }

    @Override
    public LiveInAppPackagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_buy_coins_items, parent, false);
        return new LiveInAppPackagesAdapter.ViewHolder(v1);
    }

    @Override
    public void onBindViewHolder(final LiveInAppPackagesAdapter.ViewHolder holder, final int position) {
        // A null entry keeps the holder's old texts but still gets click handlers.
        InAppPackages pack = inAppProductItemsList.get(position);

        if (pack != null) {

            // Both backgrounds are reset to transparent on every bind, with the colour resource
            // loaded as a drawable.
            holder.rowLinearLayout.setBackground(ContextCompat.getDrawable(mContext, R.color.transparent));
            holder.priceBg.setBackground(ContextCompat.getDrawable(mContext, R.color.transparent));
            String coins = "";

            // A null coin count shows as empty text; otherwise string concatenation converts it,
            // so 500 becomes "500".
            if (pack.coins != null)
                coins = pack.coins + "";
            ViewUtils.setText(holder.tvCoinCount, coins);

            String price = "";

            if (pack.price != null)
                price = pack.price;

            ViewUtils.setText(holder.tvBuyCoins, price);
        }

        setListener(holder);
    }

    /**
     * Handlers read the position at click time, so they follow moves. A value of -1 means the
     * holder has no adapter position, and Utils.isDoubleClick filters repeated taps. Price and row
     * both pass 0 as the first argument.
     */
    private void setListener(final ViewHolder holder) {
        holder.tvBuyCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() > -1 && !Utils.isDoubleClick()) {
                    clickItemPosition.clickOnItem(0, holder.getAdapterPosition(), inAppProductItemsList);
                }
            }
        });

        holder.rowLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() > -1 && !Utils.isDoubleClick()) {
                    clickItemPosition.clickOnItem(0, holder.getAdapterPosition(), inAppProductItemsList);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return inAppProductItemsList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a holder is only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCoinCount;
        public TextView tvBuyCoins;
        public ImageView ivCoin;
        public LinearLayout rowLinearLayout;
        public View priceBg;

        public ViewHolder(View view) {
            super(view);
            ivCoin = (ImageView) view.findViewById(R.id.ivCoin);
            tvCoinCount = (TextView) view.findViewById(R.id.tvCoinCount);
            tvBuyCoins = (TextView) view.findViewById(R.id.tvBuyCoins);
            rowLinearLayout = (LinearLayout) view.findViewById(R.id.rowLinearLayout);
            priceBg = view.findViewById(R.id.ll_coin_price_layout);
        }
    }
}
