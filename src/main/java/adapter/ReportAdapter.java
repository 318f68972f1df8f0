/*
 * Feeds balance report entries to an AdapterView. getCount and getItem read the held list, getView
 * fills a recycled or newly inflated row from one entry, and setReports swaps the list and asks
 * the view to redraw. The held list is never null, so a missing list shows as no rows. Amounts and
 * balances share one Russian-locale number format.
 */
package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.BalanceReportModel;

/**
 * Rows of the day's balance report: time, description, the amount (green for income, red for a
 * charge) and the balance after it.
 */
public class ReportAdapter extends BaseAdapter {
    private final Activity activity;
    private List<BalanceReportModel> reports;
    /**
     * Russian-locale formatting uses a space-like grouping separator and a decimal comma, so
     * 1234.5 shows as "1 234,5".
     */
    private final NumberFormat numberFormat = NumberFormat.getInstance(new Locale("ru", "RU"));

    public ReportAdapter(Activity activity, List<BalanceReportModel> reports) {
        this.activity = activity;
        // Null becomes an empty list, so getCount returns 0 instead of throwing. A given list is
        // held as it is, not copied.
        this.reports = reports != null ? reports : new ArrayList<>();
    }

    public void setReports(List<BalanceReportModel> reports) {
        this.reports = reports != null ? reports : new ArrayList<>();
        // Makes the AdapterView call getCount and getView again for the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setReports.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.report_balance_item, parent, false);
        }
        BalanceReportModel report = reports.get(position);
        TextView timeText = convertView.findViewById(R.id.reportTimeText);
        TextView descrText = convertView.findViewById(R.id.reportDescrText);
        TextView sumText = convertView.findViewById(R.id.reportSumText);
        TextView balanceText = convertView.findViewById(R.id.reportBalanceText);

        // Null texts become empty so a recycled row never keeps the previous entry's text.
        timeText.setText(report.getTime() != null ? report.getTime() : "");
        descrText.setText(report.getDescr() != null ? report.getDescr() : "");
        // A null sum counts as 0 and takes the income color, since only negative sums take the
        // charge color. For example, -250.0 shows red and 1200.0 shows green.
        double sum = report.getSum() != null ? report.getSum() : 0.0;
        sumText.setText(activity.getString(R.string.tg, numberFormat.format(sum)));
        sumText.setTextColor(sum < 0 ? Color.rgb(198, 40, 40) : Color.rgb(46, 125, 50));
        // Visibility is set on both branches because a recycled row may have been hidden by an
        // entry without a balance.
        if (report.getBalance() != null) {
            balanceText.setVisibility(View.VISIBLE);
            balanceText.setText(activity.getString(R.string.report_balance_after, numberFormat.format(report.getBalance())));
        } else {
            balanceText.setVisibility(View.GONE);
        }
        return convertView;
    }
}
