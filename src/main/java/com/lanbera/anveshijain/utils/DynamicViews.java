/*
 * Turns one ledger entry or one content purchase into a vertical panel of text lines. Each public
 * method creates the panel with newPanel and passes every field, in display order, to addLine.
 * addLine adds a line only when the value has text, so the panel grows with the data present.
 */
package com.lanbera.anveshijain.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.models.sqlite.ContentPurchaseHistoryData;
import com.lanbera.anveshijain.models.sqlite.LedgerInnerObjectData;

/**
 * Builds the expandable detail panel of a history row: one "label: value" line per known field of
 * the transaction, fields without a value left out.
 */
public class DynamicViews {

    private final Context context;

    public DynamicViews(Context context) {
        this.context = context;
    }

    public View getDynamicTextViewValue(LedgerInnerObjectData data) {
        LinearLayout panel = newPanel();
        addLine(panel, "Transaction Id", data._id);
        addLine(panel, "Type", data.txn_type);
        addLine(panel, "For", data.entity_type);
        addLine(panel, "Item", data.meta_info_name);
        addLine(panel, "Caption", data.meta_info_caption);
        addLine(panel, "Quantity", data.quantity);
        addLine(panel, "Coins", data.coins);
        addLine(panel, "Total Coins", data.total_coins);
        addLine(panel, "Balance Before", data.coins_before_txn);
        addLine(panel, "Balance After", data.coins_after_txn);
        // Amount and currency are joined into one value: "99" with "INR" shows "Amount: 99 INR",
        // and "99" alone shows "Amount: 99". With no amount the line is left out, whatever the
        // currency.
        addLine(panel, "Amount", TextUtils.isEmpty(data.amount) ? null
                : data.amount + (TextUtils.isEmpty(data.meta_info_currency_code) ? "" : " " + data.meta_info_currency_code));
        addLine(panel, "Paid Via", data.meta_info_vendor);
        addLine(panel, "Order Id", data.meta_info_vendor_txn_id);
        addLine(panel, "Status", data.status);
        addLine(panel, "Platform", data.platform);
        addLine(panel, "Remark", data.meta_info_remark);
        addLine(panel, "Date", data.created_at);
        return panel;
    }

    public View getDynamicTextViewValue(ContentPurchaseHistoryData data) {
        LinearLayout panel = newPanel();
        addLine(panel, "Transaction Id", data._id);
        addLine(panel, "Content", data.name);
        // An is_album of "true", in any letter case, shows the type as album; any other value
        // shows the type field.
        addLine(panel, "Type", "true".equalsIgnoreCase(data.is_album) ? "album" : data.type);
        addLine(panel, "Coins", data.coins);
        addLine(panel, "Balance Before", data.coins_before_purchase);
        addLine(panel, "Balance After", data.coins_after_purchase);
        addLine(panel, "Date", data.updated_at);
        return panel;
    }

    private LinearLayout newPanel() {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // 8dp converted to pixels for the device's density, used on all four sides.
        int padding = (int) Utils.dp2px(8, context);
        panel.setPadding(padding, padding, padding, padding);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return panel;
    }

    private void addLine(LinearLayout panel, String label, Object value) {
        // Any value prints through toString, so only null or a value whose text is empty is
        // skipped; a non-empty value such as "0" is still shown.
        if (value == null || TextUtils.isEmpty(value.toString())) {
            return;
        }
        TextView line = new TextView(context);
        line.setText(label + ": " + value);
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Every line gets the same 13sp size and secondary text colour, with no separate styling
        // for label and value.
        line.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
        panel.addView(line);
    }
}
