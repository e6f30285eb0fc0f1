/*
 * Shows a list of purchasable coin packs from inAppProductItemsList, one inflated
 * row_purchase_coins_items row each, and passes taps to a ClickItemPosition callback.
 * onCreateViewHolder inflates a row and ViewHolder caches its views. onBindViewHolder fills the
 * price, styles offer packs with a highlight background and a label from getOfferText, and
 * attaches tap listeners through setListener. A tap on either the price text or the whole row
 * calls clickOnItem with 0, the holder's current position and the full list. getItemViewType
 * returns the position, so each row is its own view type and a holder is only reused for the
 * position it was built for.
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
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.models.coinpackages.CoinsPackItem;
import com.lanbera.anveshijain.models.sqlite.InAppPackages;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;

import java.util.List;

public class InAppPackagesAdapter extends RecyclerView.Adapter<InAppPackagesAdapter.ViewHolder> {

    /**
     * Backing list for counting, binding and clicks; the click callback receives this same list
     * object.
     */
    public List<InAppPackages> inAppProductItemsList;
    public CoinsPackItem[] coinPacks;
    public ClickItemPosition clickItemPosition;
    public Context mContext;

    /**
     * Stores the caller's list reference as is, so later changes to that list appear only after a
     * notify call.
     */
    public InAppPackagesAdapter(Context mContext, List<InAppPackages> inAppProductItemsList,
                                ClickItemPosition clickItemPosition) {
        this.mContext = mContext;
        this.inAppProductItemsList = inAppProductItemsList;
        this.clickItemPosition = clickItemPosition;
    }

    public InAppPackagesAdapter(Context mContext, CoinsPackItem[] coinPacks,
                                ClickItemPosition clickItemPosition) {
        this.mContext = mContext;
        this.coinPacks = coinPacks;
        this.clickItemPosition = clickItemPosition;
    }

    /**
     * Static accessor used by the listeners in setListener to hand the list to the callback.
     */
    public static List getInAppProductItemsList(InAppPackagesAdapter adapter) {
        return adapter.inAppProductItemsList;
    }

    /**
     * Static accessor used by the listeners in setListener to reach the callback.
     */
    public static ClickItemPosition getClickItemPosition(InAppPackagesAdapter adapter) {
        return adapter.clickItemPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_purchase_coins_items, parent,
                false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        // A null entry skips the text and offer styling but still gets listeners and divider
        // handling.
        final InAppPackages inAppPackages = inAppProductItemsList.get(pos);
        if (inAppPackages != null) {
            // Offer rows get the highlight background, a transparent price background and a
            // visible label. The else branch only hides the label, which is enough because a
            // holder stays tied to one position (see getItemViewType).
            if (inAppPackages.offer) {
                holder.rowLinearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.drawable_highlight_package_bg));
                holder.priceBg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
                holder.tvOfferText.setVisibility(View.VISIBLE);
                holder.tvOfferText.setTextColor(ContextCompat.getColor(mContext, R.color.tertiary_text));
                holder.tvOfferText.setText(getOfferText());
            } else {
                holder.tvOfferText.setVisibility(View.GONE);
            }
            ViewUtils.setText(holder.tvCoinCount, "" + inAppPackages.coins != null ? ""+inAppPackages.coins : "");
            // A null price shows an empty string.
            ViewUtils.setText(holder.tvBuyCoins, inAppPackages.price != null ? inAppPackages.price : "");
        }
        setListener(holder);
        // Only the last row hides its bottom divider; with 3 items, only position 2 does.
        if (pos == inAppProductItemsList.size() - 1) {
            holder.viewline.setVisibility(View.GONE);
        }
    }

    private String getOfferText() {
        // Uses the remote config value of coins_pack_offer_text when remote config exists and the
        // value is non-null and non-empty. Otherwise it falls back to the bundled string resource,
        // so an empty remote value "" yields the resource text.
        String offerText = RazrApplication.mFirebaseRemoteConfig != null &&
                RazrApplication.mFirebaseRemoteConfig.getString
                        ("coins_pack_offer_text") != null
                && RazrApplication.mFirebaseRemoteConfig.getString
                ("coins_pack_offer_text").length() > 0
                ? RazrApplication.mFirebaseRemoteConfig.getString
                ("coins_pack_offer_text") :
                mContext.getString(R.string.row_purchase_coins_items_offer_txt);
        return offerText;
    }

    private void setListener(final ViewHolder holder) {
        holder.tvBuyCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time. A value of -1 means the
                // holder is no longer bound, so the tap is dropped. Utils.isDoubleClick filters a
                // rapid second tap.
                if (holder.getAdapterPosition() > -1) {
                    if (!Utils.isDoubleClick()) {
                        getClickItemPosition(InAppPackagesAdapter.this).clickOnItem(0, holder.getAdapterPosition(),
                                getInAppProductItemsList(InAppPackagesAdapter.this));
                    }
                }
            }
        });
        // The whole row sends the same callback as the price text, with the same 0 first argument.
        holder.rowLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() > -1) {
                    if (!Utils.isDoubleClick()) {
                        getClickItemPosition(InAppPackagesAdapter.this).clickOnItem(0, holder.getAdapterPosition(),
                                getInAppProductItemsList(InAppPackagesAdapter.this));
                    }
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
        // Ids equal positions, so item 4 has id 4.
        return position;
    }

    /**
     * Returning the position gives every row a distinct view type. RecyclerView then reuses a
     * holder only for the same position, so styling set for one row cannot show up on another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivCoin;
        public TextView tvCoinCount, tvBuyCoins, tvOfferText;
        public LinearLayout rowLinearLayout;
        public View viewline, priceBg;

        public ViewHolder(View itemView) {
            super(itemView);
            ivCoin = (ImageView) itemView.findViewById(R.id.ivCoin);
            tvCoinCount = (TextView) itemView.findViewById(R.id.tvCoinCount);
            tvBuyCoins = (TextView) itemView.findViewById(R.id.tvBuyCoins);
            rowLinearLayout = (LinearLayout) itemView.findViewById(R.id.rowLinearLayout);
            priceBg = itemView.findViewById(R.id.ll_coin_price_layout);
            tvOfferText = (TextView) itemView.findViewById(R.id.tv_offer_txt);
            viewline = itemView.findViewById(R.id.viewline);
        }

        /**
         * Static getters over the same public fields, for callers that take the holder as an
         * argument.
         */
        public static LinearLayout getRowLinearLayout(ViewHolder holder) {
            return holder.rowLinearLayout;
        }

        public static View getPriceBg(ViewHolder holder) {
            return holder.priceBg;
        }

        public static TextView getTvOfferText(ViewHolder holder) {
            return holder.tvOfferText;
        }

        public static TextView getTvCoinCount(ViewHolder holder) {
            return holder.tvCoinCount;
        }

        public static TextView getTvBuyCoins(ViewHolder holder) {
            return holder.tvBuyCoins;
        }

        public static View getViewline(ViewHolder holder) {
            return holder.viewline;
        }
    }
}
