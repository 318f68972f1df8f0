/*
 * Lists a driver's fines in a ListView and lets each one be paid off from its row. A row's button
 * opens a yes/no dialog. Choosing yes sends the fine id to the server, and while the request runs
 * the row shows a progress bar in place of the button. On a SUCCESS reply the fine is removed from
 * the shared list, the list redraws and the balance is reloaded. An ERROR reply only shows the
 * server's text, and a network failure shows a generic error and switches server.
 */
package app.driver;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.common.ErrorReporter;
import app.common.ServerUrls;
import app.common.ToastUtils;
import app.device.ApiClient;
import app.device.FeedHelper;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.DriverFineListModel;
import kz.valtavan.aparupassenger.model.ResponseModel;

public class FinesListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater=null;
    /**
     * Taken by reference from the caller and changed in place when a fine is paid; getFines
     * returns this same list.
     */
    private List<DriverFineListModel> fines;

    public FinesListAdapter(Activity a, List<DriverFineListModel> _fines) {
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity = a;
        fines = _fines;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the ListView gets no stable ids from this adapter.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return fines.get(position);
    }

    @Override
    public int getCount() {
        return fines.size();
    }

    /**
     * Reuses a recycled row when one is given and rebinds every view, including a fresh click
     * listener, so a recycled row never acts on a previous fine.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.fine_list_item, null);
        final DriverFineListModel fine = fines.get(position);

        TextView textTextView = (TextView)vi.findViewById(R.id.textTextView);
        TextView amountTextView = (TextView)vi.findViewById(R.id.amountTextView);
        final LinearLayout button = (LinearLayout)vi.findViewById(R.id.button);
        final ProgressBar progressBar = (ProgressBar) vi.findViewById(R.id.progressBar);

        textTextView.setText(fine.getStr());
        // The sum is truncated to an int before formatting, so 250.9 shows as 250.
        amountTextView.setText(String.format(activity.getString(R.string.unit), fine.getSum().intValue() + ""));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's own progress bar and button are passed along so the request can swap
                // them while it runs.
                confirmFinePayment(progressBar, button, fine.getId(), fine.getSum().intValue());
            }
        });

        return vi;
    }

    private void confirmFinePayment(final ProgressBar progressBar, final LinearLayout button, final int fineId, int amount) {
        AlertDialog.Builder builderOk =
                new AlertDialog.Builder(activity);
        builderOk.setMessage(String.format("Оплатить %1$d ед по данному штрафу?", amount));
        builderOk.setPositiveButton(activity.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            final DialogInterface dialog, final int which) {
                        deleteFine(progressBar, button, fineId);

                        dialog.cancel();
                    }
                });
        builderOk.setNegativeButton(activity.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                });
        builderOk.show();
    }

    private void deleteFine(final ProgressBar progressBar, final LinearLayout button, final int fineId) {
        // Hiding the button while the request is pending stops a second payment for the same fine
        // from that row.
        progressBar.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);

        // Only the fine id is sent; every other argument is null.
        ApiClient.sendIdOnly(null, null, null, null, fineId, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(activity.getString(R.string.error_try_later));

                ServerUrls.switchServer();
            }

            @Override
            public void onFinish() {
                // Runs after either success or failure, so the button always comes back when the
                // request ends.
                progressBar.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ResponseModel model = null;

                try {
                    Gson gson = new Gson();
                    model = gson.fromJson(responseString, ResponseModel.class);
                } catch (Exception e) {

                    // An unparseable reply is reported with its raw text; model stays null and
                    // nothing else happens.
                    ErrorReporter.reportError(e, responseString);
                }

                if (model != null) {
                    // Codes other than SUCCESS and ERROR are ignored without any message.
                    switch (model.getCode()) {
                        case "SUCCESS":
                            ToastUtils.showToast(model.getText());

                            // The loop stops right after the removal, because going on iterating a
                            // list changed under the for-each could throw
                            // ConcurrentModificationException. The boxed id is compared with
                            // equals, so ids match by value.
                            for (DriverFineListModel fine : fines) {
                                if (fine.getId().equals(fineId)) {
                                    fines.remove(fine);
                                    notifyDataSetChanged();
                                    break;
                                }
                            }

                            // The balance is refreshed only after a successful payment.
                            FeedHelper.loadBalance();
                            break;

                        case "ERROR":
                            ToastUtils.showToast(model.getText());
                            break;
                    }
                }
            }
        });
    }

    /**
     * Returns the live list rather than a copy, so callers see the removals made here.
     */
    public List<DriverFineListModel> getFines() {
        return fines;
    }
}
