/*
 * Binds each DailyReportItem to one inflated row, writing the section and the three amounts into
 * its text views; the row count is the current size of the list the adapter was built with.
 */
package com.zalvitia.hp.origami.activities.daily_report;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvitia.hp.origami.R;

import java.util.List;

public class DailyReportAdapter extends RecyclerView.Adapter<DailyReportAdapter.ViewHolder> {

    /**
     * Stored by reference, not copied, so the activity's later clear and add calls are what this
     * adapter shows once notified.
     */
    private final List<DailyReportItem> reportList;

    public DailyReportAdapter(List<DailyReportItem> reportList) {
        this.reportList = reportList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_daily_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        DailyReportItem item = reportList.get(position);

        holder.section.setText(item.getSection());

        // Amounts are written with String.valueOf, so 250 shows as 250.0 with no currency
        // formatting.
        holder.online.setText(String.valueOf(item.getOnlinePayment()));

        holder.cash.setText(String.valueOf(item.getCashPayment()));

        holder.total.setText(String.valueOf(item.getTotalPayment()));
    }

    @Override
    public int getItemCount() {
        return reportList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView section, online, cash, total;

        /**
         * Looks up the four text views once per inflated row; RecyclerView reuses the holder
         * across later binds.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            section = itemView.findViewById(R.id.txtSection);
            online = itemView.findViewById(R.id.txtOnline);
            cash = itemView.findViewById(R.id.txtCash);
            total = itemView.findViewById(R.id.txtTotal);
        }
    }
}
