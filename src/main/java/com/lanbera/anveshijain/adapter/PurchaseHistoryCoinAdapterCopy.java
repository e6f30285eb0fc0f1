/*
 * Shows a paged list of coin package purchases in a RecyclerView. A row whose item has a non-empty
 * _id is drawn as a purchase card. Any other item is a placeholder footer that shows a spinner
 * when online and a tappable retry layout when offline. Callers add pages with add/addAll, wrap
 * loading with addLoadingFooter/removeLoadingFooter, and call updateNoInternet to redraw footers.
 * Each card shows date, price with currency, order number, coins, artist app name and a colored
 * status badge. Tapping a card reports it to ClickItemPosition. The option menu opens
 * HelpSupportActivity with the order id.
 */
package com.lanbera.anveshijain.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.activity.HelpSupportActivity;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.interfaces.PaginationAdapterCallback;
import com.lanbera.anveshijain.models.sqlite.CoinPkgPurchaseHistoryData;
import com.lanbera.anveshijain.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PurchaseHistoryCoinAdapterCopy extends RecyclerView.Adapter<PurchaseHistoryCoinAdapterCopy.ViewHolder> {
    /**
     * Set to true by addLoadingFooter and back to false by removeLoadingFooter and clear.
     */
    public boolean isLoadingAdded = false;
    public Context mContext;
    public ArrayList<CoinPkgPurchaseHistoryData> coinsPackItemsList;
    public ClickItemPosition clickItemPosition;
    public PaginationAdapterCallback mCallback;
    public boolean retryPageLoad = false;
    /**
     * Overwritten on every bind with the item at the bound position, so it holds whichever row was
     * bound last, not a selected row.
     */
    public CoinPkgPurchaseHistoryData coinsPackItem;
    /**
     * Decides how a placeholder row is drawn: spinner when true, retry layout when false. It
     * changes only through updateNoInternet.
     */
    public boolean isInternet = true;

    public PurchaseHistoryCoinAdapterCopy(PaginationAdapterCallback mCallback, Context mContext, ClickItemPosition clickItemPosition) {
        this.mCallback = mCallback;
        this.mContext = mContext;
        this.coinsPackItemsList = new ArrayList<>();
        this.clickItemPosition = clickItemPosition;
        // Stable ids stay off, since ids are positions. The list constructor also leaves
        // mCallback null.
        setHasStableIds(false);
    }

    /**
     * The caller's list is used directly, so add, remove and clear change that same list object.
     */
    public PurchaseHistoryCoinAdapterCopy(Context mContext, ArrayList<CoinPkgPurchaseHistoryData> coinsPackItemsList, ClickItemPosition clickItemPosition) {
        this.mContext = mContext;
        this.coinsPackItemsList = coinsPackItemsList;
        this.clickItemPosition = clickItemPosition;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position.
        // onCreateViewHolder ignores viewType and always inflates the same layout.
        return position;
    }

    @Override
    public PurchaseHistoryCoinAdapterCopy.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        view = layoutInflater.inflate(R.layout.row_item_purchase_history, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PurchaseHistoryCoinAdapterCopy.ViewHolder holder, int position) {
        // A null entry is skipped entirely, so its holder keeps whatever visibility it already
        // had.
        final CoinPkgPurchaseHistoryData item = coinsPackItemsList.get(position);
        coinsPackItem = item;
        if (coinsPackItem != null) {
            // A null or empty _id marks the row as a footer, such as the empty item appended by
            // addLoadingFooter. Only a real id shows the card.
            if (coinsPackItem._id != null && coinsPackItem._id.length() > 0) {
                holder.getPbFooter().setVisibility(View.GONE);
                holder.getLoadmoreErrorlayout().setVisibility(View.GONE);
                holder.getCardView().setVisibility(View.VISIBLE);
                initialiseViewHolder(holder, position, coinsPackItem);
            }else {
                if(isInternet) {
                    holder.getPbFooter().setVisibility(View.VISIBLE);
                    holder.getLoadmoreErrorlayout().setVisibility(View.GONE);
                    holder.getCardView().setVisibility(View.GONE);
                }else{
                    holder.getPbFooter().setVisibility(View.GONE);
                    holder.getLoadmoreErrorlayout().setVisibility(View.VISIBLE);
                    holder.getCardView().setVisibility(View.GONE);
                    // Tapping the error layout asks mCallback to reload the failed page.
                    holder.getLoadmoreErrorlayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mCallback.retryPageLoad();
                        }
                    });
                }
            }
        }
    }

    private void initialiseViewHolder(ViewHolder holder, int position, CoinPkgPurchaseHistoryData item) {
        // Null fields fall back to an empty date or "NA". For example, a price of 99 with code INR
        // shows "99 INR", and with no currency code it shows just "99".
        ViewUtils.setText(holder.getTvTxnHistDateTime(), item.updated_at == null ? "" : item.updated_at);
        ViewUtils.setText(holder.getTvTxnHistAmount(), item.transaction_price != null ? item.transaction_price + (item.currency_code != null ? " " + item.currency_code : "") : "NA");
        ViewUtils.setText(holder.getTvTxnHistOrderNo(), item._id != null ? "Order No\n" + item._id : "NA");
        ViewUtils.setText(holder.getTvCoinValue(), item.package_coins != null ? "" + item.package_coins : "NA");
        // The artist line is written only when both names are present. Otherwise the TextView
        // keeps its layout text or the text from an earlier bind.
        if (item.artist_first_name != null && item.artist_last_name != null) {
            ViewUtils.setText(holder.getTvAppArtist(), "The " + item.artist_first_name + " " + item.artist_last_name + " App.");
        }
        // A null status leaves the badge and option menu untouched. Pending and failed orders show
        // the menu; successful ones hide it. Any other status sets "NA" but keeps the existing
        // background and menu visibility.
        if (item.order_status != null) {

            switch (item.order_status) {
                case "pending":
                    ViewUtils.setText(holder.getTvTxnHistStatus(), item.order_status != null ? item.order_status.toUpperCase(Locale.ENGLISH) : "NA");
                    holder.getTvTxnHistStatus().setBackgroundResource(R.drawable.golden_border);
                    holder.getTvOptionMenu().setVisibility(View.VISIBLE);
                    break;

                case "successful":
                    ViewUtils.setText(holder.getTvTxnHistStatus(), item.order_status != null ? item.order_status.toUpperCase(Locale.ENGLISH) : "NA");
                    holder.getTvTxnHistStatus().setBackgroundResource(R.drawable.green_border);
                    holder.getTvOptionMenu().setVisibility(View.GONE);
                    break;

                case "failed":
                    ViewUtils.setText(holder.getTvTxnHistStatus(), item.order_status != null ? item.order_status.toUpperCase(Locale.ENGLISH) : "NA");
                    holder.getTvTxnHistStatus().setBackgroundResource(R.drawable.red_border);
                    holder.getTvOptionMenu().setVisibility(View.VISIBLE);
                    break;

                default:
                    ViewUtils.setText(holder.getTvTxnHistStatus(), "NA");
                    break;
            }
        }
        // The listener is attached for every status; only the menu's visibility controls whether
        // it can be reached.
        holder.getTvOptionMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(mContext, holder.getTvOptionMenu());
                menu.inflate(R.menu.options_menu);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Only the report entry is handled. Returning false tells PopupMenu the
                        // click was not consumed.
                        switch (menuItem.getItemId()) {
                            case R.id.menu_report:
                                mContext.startActivity(new Intent(mContext, HelpSupportActivity.class).putExtra("ORDER_ID", "" + item._id));
                                break;
                        }
                        return false;
                    }
                });
                menu.show();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position instead of the bind-time one, because rows
                // may have shifted since binding. NO_POSITION occurs while the holder is being
                // removed or a data change awaits layout.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                clickItemPosition.clickOnItem(3, adapterPosition, coinsPackItemsList.get(adapterPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count includes any footer placeholder as a normal row.
        return coinsPackItemsList.size();
    }

    /**
     * Main list's content ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTxnHistDateTime;
        public TextView tvTxnHistAmount;
        public TextView tvTxnHistOrderNo;
        public TextView tvCoinValue;
        public TextView tvAppArtist;
        public TextView tvTxnHistStatus;
        public RelativeLayout topRelativeLayout;
        public TextView tvOptionMenu;
        public LinearLayout loadmore_errorlayout;
        public CardView cardView;
        public ProgressBar pb_footer;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardview);
            cardView.setVisibility(View.GONE);
            pb_footer = itemView.findViewById(R.id.progressbar);
            loadmore_errorlayout = itemView.findViewById(R.id.loadmore_errorlayout);
            loadmore_errorlayout.setVisibility(View.GONE);
            tvTxnHistDateTime = itemView.findViewById(R.id.tvTxnHistDateTime);
            tvTxnHistAmount = itemView.findViewById(R.id.tvTxnHistAmount);
            tvTxnHistOrderNo = itemView.findViewById(R.id.tvTxnHistOrderNo);
            tvAppArtist = itemView.findViewById(R.id.tvAppArtist);
            tvTxnHistStatus = itemView.findViewById(R.id.tvTxnHistStatus);
            tvOptionMenu = itemView.findViewById(R.id.tv_menu);
            tvCoinValue = itemView.findViewById(R.id.tvCoinValue);
            topRelativeLayout = itemView.findViewById(R.id.topRelativeLayout);
        }

        public ProgressBar getPbFooter() {
            return pb_footer;
        }

        public LinearLayout getLoadmoreErrorlayout() {
            return loadmore_errorlayout;
        }

        public TextView getTvOptionMenu() {
            return tvOptionMenu;
        }

        public CardView getCardView() {
            return cardView;
        }

        public TextView getTvTxnHistDateTime() {
            return tvTxnHistDateTime;
        }

        public TextView getTvTxnHistAmount() {
            return tvTxnHistAmount;
        }

        public TextView getTvTxnHistOrderNo() {
            return tvTxnHistOrderNo;
        }

        public TextView getTvCoinValue() {
            return tvCoinValue;
        }

        public TextView getTvAppArtist() {
            return tvAppArtist;
        }

        public TextView getTvTxnHistStatus() {
            return tvTxnHistStatus;
        }
    }

    /**
     * Appends the item and reports an insert at the new last index; a list of 4 items reports
     * index 4.
     */
    public void add(CoinPkgPurchaseHistoryData mc) {
        coinsPackItemsList.add(mc);
        notifyItemInserted(coinsPackItemsList.size() - 1);
    }

    /**
     * Sends one insert notification per element, not one range notification.
     */
    public void addAll(List<CoinPkgPurchaseHistoryData> moveResults) {
        for (CoinPkgPurchaseHistoryData result : moveResults) {
            add(result);
        }
    }

    public void remove(CoinPkgPurchaseHistoryData city) {
        // indexOf uses equals and finds the first match; an item not in the list is ignored.
        int position = coinsPackItemsList.indexOf(city);
        if (position > -1) {
            coinsPackItemsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        isLoadingAdded = false;
        // Removes from the front one item at a time, each with notifyItemRemoved(0). An empty list
        // skips the loop.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }


    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The empty data object has no id, so onBindViewHolder draws it as the spinner or retry
        // footer.
        add(new CoinPkgPurchaseHistoryData());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // Removes the last entry whatever it is. With an empty list, position is -1 and getItem
        // throws IndexOutOfBoundsException.
        int position = coinsPackItemsList.size() - 1;
        CoinPkgPurchaseHistoryData item = getItem(position);
        if (item != null) {
            coinsPackItemsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public CoinPkgPurchaseHistoryData getItem(int position) {
        return coinsPackItemsList.get(position);
    }

    public void updateNoInternet(boolean isInternet) {
        this.isInternet = isInternet;
        // Rebinds every row, so a footer already on screen switches between spinner and retry
        // layout.
        notifyDataSetChanged();
    }


}
