/*
 * Lists in-app coin products as rows, each showing a coin count and a price. A tap on the price or
 * the row passes the holder's current position and the product list to the ClickItemPosition
 * callback, always with 0 as its first argument. Binding and the item count both read
 * inAppProductItemsList, which only the second constructor fills. The first constructor keeps a
 * CoinsPackItem array that this adapter does not read.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.models.coinpackages.CoinsPackItem;
import com.lanbera.anveshijain.models.coinpackages.InAppProductItem;
import com.lanbera.anveshijain.utils.ViewUtils;

import java.util.ArrayList;

public class PurchaseCoinAdapter extends RecyclerView.Adapter<PurchaseCoinAdapter.ViewHolder> {
    public Context mContext=null;
    public ClickItemPosition clickItemPosition;
    public CoinsPackItem[] coinPacks;
    public ArrayList<InAppProductItem> inAppProductItemsList;

    /**
     * Stores the coin packs only; inAppProductItemsList stays null with this constructor.
     */
    public PurchaseCoinAdapter(Context context, CoinsPackItem[] coinPacks ,ClickItemPosition clickItemPosition) {
        this.mContext = context;
        this.coinPacks =coinPacks;
        this.clickItemPosition =clickItemPosition;
    }

    public PurchaseCoinAdapter(Context context, ArrayList<InAppProductItem> inAppProductItem ,ClickItemPosition clickItemPosition) {
        this.mContext = context;
        this.inAppProductItemsList =inAppProductItem;
        this.clickItemPosition =clickItemPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_purchase_coins_items, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final InAppProductItem inAppProductItem = inAppProductItemsList.get(position);
        if (inAppProductItem != null) {
            // A null coin count or price shows an empty string rather than the text "null". A null
            // list entry leaves the row's previous text in place.
            ViewUtils.setText(holder.tvCoinCount, "" + (inAppProductItem.coins != null ? "" + inAppProductItem.coins : ""));
            ViewUtils.setText(holder.tvBuyCoins, inAppProductItem.price != null ? inAppProductItem.price :"");
        }
        // Listeners are set again on every bind, but they read the position when tapped, so a
        // holder reused for another row reports the right item.
        setListener(holder);
    }

    private void setListener(final ViewHolder holder) {
        holder.tvBuyCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A holder no longer bound to a position reports -1 (NO_POSITION), and that tap is
                // dropped.
                if(holder.getAdapterPosition() > -1){
                    clickItemPosition.clickOnItem(0,holder.getAdapterPosition(),inAppProductItemsList);
                }
            }
        });
        holder.rowLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.getAdapterPosition() > -1){
                    clickItemPosition.clickOnItem(0,holder.getAdapterPosition(),inAppProductItemsList);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return inAppProductItemsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type, so RecyclerView only reuses a holder for the
        // same position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes if items are inserted or removed.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivCoin;
        public TextView tvCoinCount;
        public TextView tvBuyCoins;
        public LinearLayout rowLinearLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            ivCoin = (ImageView) itemView.findViewById(R.id.ivCoin);
            tvCoinCount = (TextView) itemView.findViewById(R.id.tvCoinCount);
            tvBuyCoins = (TextView) itemView.findViewById(R.id.tvBuyCoins);
            rowLinearLayout = (LinearLayout) itemView.findViewById(R.id.rowLinearLayout);
        }
    }
}
