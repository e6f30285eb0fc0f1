/*
 * Shows a paginated wallet ledger history, one item_purchase_history row per
 * LedgerInnerObjectData, plus a footer row for loading or retry. The paging caller appends pages
 * through add or addAll, appends a placeholder through addLoadingFooter while the next page loads,
 * and drops it with removeLoadingFooter. A row with a null id is that placeholder: it shows a
 * progress bar when isInternet is true, or a tappable error layout calling mCallback.retryPageLoad
 * when false. Rows with an id are filled by initViews. Tapping a real row opens the details screen
 * for package entries or toggles an inline panel built by showContentDetails.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.TransactionDetailsActivityNew;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.ledger.LedgerInnerObject;
import com.lanbera.anveshijain.models.sqlite.LedgerInnerObjectData;
import com.lanbera.anveshijain.utils.DynamicViews;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class LedgerHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives retryPageLoad when the offline error footer is tapped.
     */
    public PaginationAdapterCallback mCallback;
    /**
     * True while a loading placeholder is in the list; cleared by removeLoadingFooter and clear.
     */
    public boolean isLoadingAdded = false;
    public Context mContext;
    public ArrayList<LedgerInnerObjectData> ledgerList;
    public LedgerInnerObject ledgerObject;
    public boolean retryPageLoad = false;
    /**
     * Chooses between the spinner and the retry layout for the placeholder row; change it through
     * updateNoInternet so rows rebind.
     */
    public boolean isInternet = true;

    /**
     * Starts with an empty list. Stable ids are enabled, and getItemId supplies the position as
     * the id.
     */
    public LedgerHistoryAdapter(PaginationAdapterCallback callback, Context context) {
        this.mCallback = callback;
        this.mContext = context;
        ledgerList = new ArrayList<>();
        setHasStableIds(true);
    }

    /**
     * Static accessor returning the live list, not a copy.
     */
    public static ArrayList getLedgerList(LedgerHistoryAdapter adapter) {
        return adapter.ledgerList;
    }

    public static Context getContext(LedgerHistoryAdapter adapter) {
        return adapter.mContext;
    }

    /**
     * Binds a row that has an id. Title and timestamp that are null or empty are left as the view
     * already shows them, not cleared.
     */
    private void initViews(final LedgerInnerObjectData response, final WalletHistoryViewHolder holder, final int position) {


        // An id of abc123 gives "Txn ID: abc123"; a null id gives "Txn ID: NA".
        String orderId = "";
        if (response.get_id() != null) {
            orderId = "Txn ID: " + response.get_id();
        } else {
            orderId = "Txn ID: NA";
        }

        holder.tv_order_id.setText(orderId);

        // amount set
        String amount = " ";
        // The total is converted with longValue after a leading space, and a null total gives "
        // 0".
        amount = amount + (response.getTotal_coins() != null ? response.getTotal_coins().longValue() : 0);
        holder.tv_amount.setText(amount);
        //tvContentTitle

        if(response.getMeta_info_type()!=null) {
            if(response.getMeta_info_description()!=null && response.getMeta_info_description().length()>0) {
                String title = response.getMeta_info_description();
                holder.tv_content_title.setText(title);
            }
        }

        // time stamp
        if (response.getUpdated_at() != null && response.getUpdated_at().length() > 0)
            holder.txt_timestamp.setText(response.getUpdated_at());

        // Case-sensitive match on the transaction type. "added" is green with the icon at 360,
        // "paid" is red at 90, and "received" is green at 90. Any other value shows its text but
        // leaves colours and rotation unchanged.
        if(response.getTxn_type()!=null) {

            holder.txt_trans_type.setText(response.getTxn_type());

            switch (response.getTxn_type()) {
                case "added" :{
                    holder.ivAddIcon.setRotation(360);
                    holder.txt_trans_type.setTextColor(ContextCompat.getColor(mContext,R.color.md_green_500));
                    holder.tv_amount.setTextColor(ContextCompat.getColor(mContext,R.color.md_green_500));
                    break;
                }
                case "paid" : {
                    holder.ivAddIcon.setRotation(90);
                    holder.txt_trans_type.setTextColor(ContextCompat.getColor(mContext,R.color.red_razr_color));
                    holder.tv_amount.setTextColor(ContextCompat.getColor(mContext,R.color.red_razr_color));
                    break;
                }
                case "received" : {
                    holder.ivAddIcon.setRotation(90);
                    holder.txt_trans_type.setTextColor(ContextCompat.getColor(mContext,R.color.md_green_500));
                    holder.tv_amount.setTextColor(ContextCompat.getColor(mContext,R.color.md_green_500));
                    break;
                }
            }
        }

        // The closing balance appears only when the after-transaction coin count is known.
        if (response.getCoins_after_txn() != null) {
            holder.tv_closing_balance.setVisibility(View.VISIBLE);
            ViewUtils.setText(holder.tv_closing_balance,"Closing Balance: "+response.getCoins_after_txn());
        } else {
            holder.tv_closing_balance.setVisibility(View.GONE);
        }

        String name = "";

        if(response.meta_info_name != null && response.meta_info_name.length()>0) {
            name = response.meta_info_name;
        }
        ViewUtils.setText(holder.tv_content_name ,name);
        holder.linear_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Package transactions open the details screen, passing the stored item as a
                // Parcelable extra. Other transactions toggle the inline panel, but only
                // when both the before and after balances are present.
                if(response.getEntity_type()!=null && response.getEntity_type().equals("packages")) {
                    // The position was captured at bind time, so ledgerList.get(position) assumes
                    // the list has not shifted since then.
                    mContext.startActivity(new Intent(mContext,TransactionDetailsActivityNew.class)
                            .putExtra("ITEM_OBJ",ledgerList.get(position)));
                } else {
                    if(response.getCoins_before_txn()!=null && response.getCoins_after_txn()!=null) {
                        // Opening sets the icon to 270 and rebuilds the panel; closing passes it
                        // to Utils.collapse and resets the icon to 90.
                        if(holder.expandableView.getVisibility() == View.GONE) {
                            holder.ivAddIcon.setRotation(270);
                            holder.expandableView.setVisibility(View.VISIBLE);
                            showContentDetails(response,holder.expandableView);
                        } else {
                            Utils.collapse(holder.expandableView);
                            holder.ivAddIcon.setRotation(90);
                        }
                    }
                }
            }
        });
        // Copies the raw transaction id, without the "Txn ID: " prefix.
        holder.ivCopyToClipboard.setOnClickListener(view -> Utils.copyToClipboard(mContext,response.get_id()));
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every view type, including the placeholder, uses the same layout; onBindViewHolder
        // switches sections by visibility.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_purchase_history, parent, false);
        viewHolder = new WalletHistoryViewHolder(v);
        return viewHolder;
    }

    /**
     * Notifies one insertion at the new last index, so adding to a list of 10 reports index 10.
     */
    public void add(LedgerInnerObjectData r) {
        ledgerList.add(r);
        notifyItemInserted(ledgerList.size() - 1);
    }

    /**
     * Adds one item at a time, sending one insert notification per item.
     */
    public void addAll(List<LedgerInnerObjectData> moveResults) {
        for (LedgerInnerObjectData result : moveResults) {
            add(result);
        }
    }

    /**
     * The placeholder comes from the no-argument constructor. onBindViewHolder and
     * removeLoadingFooter recognise it by its null id.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new LedgerInnerObjectData());
    }

    /**
     * Resets the footer flag along with the data and rebinds everything.
     */
    public void clear() {
        isLoadingAdded = false;
        ledgerList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return ledgerList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a removal the following rows take new ids.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused at the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LedgerInnerObjectData response = ledgerList.get(position);
        final WalletHistoryViewHolder walletHistoryVH = (WalletHistoryViewHolder) holder;
        // A null entry binds nothing.
        if (response != null) {
            if (response.get_id() != null) {
                // Real row: hide the spinner and error layout, then show and fill the content.
                WalletHistoryViewHolder.getPbFooter(walletHistoryVH).setVisibility(View.GONE);
                WalletHistoryViewHolder.getLoadmoreErrorLayout(walletHistoryVH).setVisibility(View.GONE);
                WalletHistoryViewHolder.getLinearViews(walletHistoryVH).setVisibility(View.VISIBLE);
                initViews(response, walletHistoryVH, position);
            } else if (isInternet) {
                WalletHistoryViewHolder.getPbFooter(walletHistoryVH).setVisibility(View.VISIBLE);
                WalletHistoryViewHolder.getLoadmoreErrorLayout(walletHistoryVH).setVisibility(View.GONE);
                WalletHistoryViewHolder.getLinearViews(walletHistoryVH).setVisibility(View.GONE);
            } else {
                // Placeholder while offline: the error layout is shown and a tap on it asks the
                // callback to reload the page.
                WalletHistoryViewHolder.getLoadmoreErrorLayout(walletHistoryVH).setVisibility(View.VISIBLE);
                WalletHistoryViewHolder.getLoadmoreErrorLayout(walletHistoryVH).setOnClickListener(view -> mCallback.retryPageLoad());
                WalletHistoryViewHolder.getLinearViews(walletHistoryVH).setVisibility(View.GONE);
                WalletHistoryViewHolder.getPbFooter(walletHistoryVH).setVisibility(View.GONE);
            }
        }
    }

    public void remove(LedgerInnerObjectData r) {
        // Finds the item by indexOf, so it removes the first entry equal to r and ignores one that
        // is absent.
        int position = ledgerList.indexOf(r);
        if (position > -1) {
            ledgerList.remove(position);
            notifyItemRemoved(position);
        }
    }


    private LedgerInnerObjectData getItem(int position) {
        return ledgerList.get(position);
    }

    /**
     * The list must hold at least one item, since position -1 would make getItem throw. The last
     * entry is removed only if its id is null, so a real last row is kept, but the flag is cleared
     * either way.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = ledgerList.size() - 1;
        LedgerInnerObjectData result = getItem(position);
        if (result.get_id() == null) {
            ledgerList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Old children are removed first so repeated openings do not stack copies. The new view comes
     * from DynamicViews for this transaction and is then passed to Utils.expand.
     */
    public void showContentDetails(final LedgerInnerObjectData data, LinearLayout linearLayout) {
        DynamicViews dynamicViews = new DynamicViews(mContext);
        if(linearLayout.getChildCount()>0) {
            linearLayout.removeAllViews();
        }
        linearLayout.addView(dynamicViews.getDynamicTextViewValue(data));
        Utils.expand(linearLayout);
    }

    /**
     * Full rebind so an existing placeholder switches between spinner and retry layout.
     */
    public void updateNoInternet(boolean isInternet) {
        this.isInternet = isInternet;
        notifyDataSetChanged();
    }

    /**
     * The expandable panel and error layout start hidden, and the bind code reveals them as
     * needed.
     */
    public class WalletHistoryViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pb_footer;
        public LinearLayout loadmore_errorlayout, expandableView, linear_parent, linear_views;
        public TextView txt_timestamp, tv_amount, txt_trans_type, tv_closing_balance, tv_order_id, tv_content_name, tv_content_title;
        public ImageView ivAddIcon, ivCopyToClipboard;

        public WalletHistoryViewHolder(View itemView) {
            super(itemView);
            tv_content_name = (TextView) itemView.findViewById(R.id.tv_content_name);
            txt_timestamp = (TextView) itemView.findViewById(R.id.txt_timestamp);
            tv_content_title = (TextView) itemView.findViewById(R.id.tv_content_title);
            tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
            tv_closing_balance = (TextView) itemView.findViewById(R.id.tv_closing_balance);
            txt_trans_type = (TextView) itemView.findViewById(R.id.txt_trans_type);
            expandableView = (LinearLayout) itemView.findViewById(R.id.expandableView);
            expandableView.setVisibility(View.GONE);
            linear_parent = (LinearLayout) itemView.findViewById(R.id.linear_parent);
            linear_views = (LinearLayout) itemView.findViewById(R.id.linear_views);
            loadmore_errorlayout = (LinearLayout) itemView.findViewById(R.id.loadmore_errorlayout);
            loadmore_errorlayout.setVisibility(View.GONE);
            pb_footer = (ProgressBar) itemView.findViewById(R.id.pb_footer);
            ivAddIcon = (ImageView) itemView.findViewById(R.id.iv_add_icon);
            tv_order_id = (TextView) itemView.findViewById(R.id.tv_order_id);
            ivCopyToClipboard = (ImageView) itemView.findViewById(R.id.iv_copy_to_clipboard);
        }

        /**
         * Static getters used by onBindViewHolder to switch the footer and content sections.
         */
        public static ProgressBar getPbFooter(WalletHistoryViewHolder holder) {
            return holder.pb_footer;
        }

        public static LinearLayout getLoadmoreErrorLayout(WalletHistoryViewHolder holder) {
            return holder.loadmore_errorlayout;
        }

        public static LinearLayout getExpandableView(WalletHistoryViewHolder holder) {
            return holder.expandableView;
        }
        public static LinearLayout getLinearParent(WalletHistoryViewHolder holder) {
            return holder.linear_parent;
        }

        public static LinearLayout getLinearViews(WalletHistoryViewHolder holder) {
            return holder.linear_views;
        }

        public static TextView getTvOrderId(WalletHistoryViewHolder holder) {
            return holder.tv_order_id;
        }

        public static TextView getTvAmount(WalletHistoryViewHolder holder) {
            return holder.tv_amount;
        }

        public static TextView getTvContentTitle(WalletHistoryViewHolder holder) {
            return holder.tv_content_title;
        }

        public static TextView getTxtTimestamp(WalletHistoryViewHolder holder) {
            return holder.txt_timestamp;
        }

        public static TextView getTxtTransType(WalletHistoryViewHolder holder) {
            return holder.txt_trans_type;
        }

        public static TextView getTvClosingBalance(WalletHistoryViewHolder holder) {
            return holder.tv_closing_balance;
        }

        public static TextView getTvContentName(WalletHistoryViewHolder holder) {
            return holder.tv_content_name;
        }
    }

}
