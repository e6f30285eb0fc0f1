/*
 * Lists report reasons as single-choice radio rows, each with a title and an info icon that shows
 * the reason's description in a Snackbar. The chosen row is stored in lastSelectedPosition, and
 * every bind checks only that row's radio button. A radio tap updates the choice, rebinds all rows
 * and reports the choice through clickItemPosition.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.models.ReportOptionModel;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ReportOptionsAdapter extends RecyclerView.Adapter<ReportOptionsAdapter.ViewHolder> {

    public ArrayList<ReportOptionModel> reportList;
    /**
     * -1 means nothing is chosen yet, so no row starts checked.
     */
    public int lastSelectedPosition = -1;
    public ClickItemPosition clickItemPosition;
    public Context context;

    public ReportOptionsAdapter(Context mContext, ArrayList<ReportOptionModel> reportList, ClickItemPosition clickItemPosition) {
        this.reportList = reportList;
        this.clickItemPosition = clickItemPosition;
        this.context = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reporting_items, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReportOptionModel gitem = reportList.get(position);
        holder.reportTitle.setText(gitem.label);
        holder.selectionRadioBtn.setChecked(lastSelectedPosition == position);
        // Listeners are attached only while the holder has an adapter position; the click reads
        // the position again at tap time, so it shows the description of whichever row now sits
        // there.
        if(holder.getAdapterPosition() > -1){
            holder.reportDesc.setOnClickListener(v->{
                Snackbar snackbar = Snackbar.make(v, reportList.get(holder.getAdapterPosition()).description+"", Snackbar.LENGTH_LONG).setDuration(Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                TextView tv = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                // Caps the Snackbar text at three lines.
                tv.setMaxLines(3);
                snackbar.show();
            });
        }

        if (holder.getAdapterPosition() > -1) {
            // A tap stores the new position and calls notifyDataSetChanged so the previously
            // checked row unchecks; the callback then receives 0, that position, and the item
            // captured when this row was bound.
            holder.selectionRadioBtn.setOnClickListener(v -> {
                lastSelectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
                clickItemPosition.clickOnItem(0,lastSelectedPosition, gitem);
            });
        }

    }



    @Override
    public int getItemCount() {
        return reportList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView reportTitle;
        public ImageView reportDesc;
        public RadioButton selectionRadioBtn;

        public ViewHolder(View convertView) {
            super(convertView);
            reportTitle = (TextView) convertView.findViewById(R.id.tv_report_title);
            reportDesc = (ImageView) convertView.findViewById(R.id.tv_report_desc);
            selectionRadioBtn = (RadioButton) convertView.findViewById(R.id.rb_report_option);
        }
    }

}
