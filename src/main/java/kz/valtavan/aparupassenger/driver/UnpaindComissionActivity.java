/*
 * Lets a driver see and pay an unpaid intercity commission. onCreate wires the views, keeps the
 * pay button disabled and calls loadDebt. Its reply fills the text and amount, and on SUCCESS
 * stores the debt id and enables paying. payDebt posts that id: SUCCESS clears the stored unpaid
 * flag and closes the screen, while any other outcome re-enables the button so the driver can try
 * again. A failed request shows a toast and calls ServerUrls.switchServer.
 */
package kz.valtavan.aparupassenger.driver;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ToastUtils;
import app.device.ApiClient;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.ResponseModel;

/**
 * Opened when the server refuses an order with ERROR_HASUNPAIDINTERCITY. Loads the driver's unpaid
 * intercity commission (/App/IntercityComissionDebt), shows it, and pays it from the balance
 * (/App/IntercityComissionPay). A paid debt clears the "driverUnpaidComission" flag.
 */
public class UnpaindComissionActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView debtTextView;
    private TextView debtAmountTextView;
    private Button payButton;
    private Button closeButton;

    private PreferenceStore preferenceStore;
    /**
     * One Gson instance serves both the debt reply and the payment reply.
     */
    private final Gson gson = new Gson();
    /**
     * The debt id the server sent in value. Null until the debt is loaded, and paying is only
     * possible once it is known.
     */
    private Integer debtId = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unpaind_comission);

        preferenceStore = new PreferenceStore(getApplicationContext());

        debtTextView = findViewById(R.id.unpaidDebtTextView);
        debtAmountTextView = findViewById(R.id.unpaidDebtAmountTextView);
        payButton = findViewById(R.id.unpaidPayButton);
        closeButton = findViewById(R.id.unpaidCloseButton);

        payButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Stays disabled until loadDebt has a usable debt id, so nothing can be paid before the
        // debt is known.
        payButton.setEnabled(false);

        loadDebt();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.unpaidPayButton) {
            payDebt();
        } else if (id == R.id.unpaidCloseButton) {
            finish();
        }
    }

    /**
     * Returns null for a reply that is not valid JSON and reports it with the raw text. Callers
     * treat null as "no answer".
     */
    private ResponseModel parse(String responseString) {
        try {
            return gson.fromJson(responseString, ResponseModel.class);
        } catch (Exception e) {
            ErrorReporter.reportError(e, responseString);
            return null;
        }
    }

    private void loadDebt() {
        ApiClient.sendIntercityCommissionDebt(this, false, getString(R.string.loading___), getString(R.string.please_wait),
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        ResponseModel responseModel = parse(responseString);
                        // An unreadable reply leaves the screen as it is, with pay still disabled.
                        // The isFinishing check skips view updates when Close was pressed while
                        // loading.
                        if (responseModel == null || isFinishing()) {
                            return;
                        }
                        if (responseModel.getText() != null) {
                            // The server text may carry HTML markup, so it is rendered instead of
                            // shown raw.
                            debtTextView.setText(Html.fromHtml(responseModel.getText()));
                        }
                        if (responseModel.getSum_amount() != null) {
                            // The amount is put into the unpaid_commission_amount format string.
                            // Without an amount the line is hidden.
                            debtAmountTextView.setText(String.format(getString(R.string.unpaid_commission_amount),
                                    responseModel.getSum_amount()));
                            debtAmountTextView.setVisibility(View.VISIBLE);
                        } else {
                            debtAmountTextView.setVisibility(View.GONE);
                        }
                        // SUCCESS means a debt exists and value holds its id. A value that won't
                        // parse leaves debtId null and pay disabled.
                        if ("SUCCESS".equals(responseModel.getCode())) {
                            debtId = parseId(responseModel.getValue());
                            payButton.setEnabled(debtId != null);
                        } else {
                            // Nothing left to pay: the flag that sent the driver here is stale.
                            preferenceStore.setDriverUnpaidComission(false);
                            payButton.setEnabled(false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showToast(getString(R.string.error_try_later));
                        // The debt is not reloaded here, so pay stays disabled until the screen is
                        // opened again.
                        ServerUrls.switchServer();
                    }
                });
    }

    /**
     * Trims before parsing, so " 42 " gives 42. A non-numeric value such as "abc" is reported and
     * gives null.
     */
    private Integer parseId(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            ErrorReporter.reportError(e, value);
            return null;
        }
    }

    private void payDebt() {
        // Guards against paying before the debt id is known.
        if (debtId == null) {
            return;
        }
        // Disabled while the request runs, so a second tap cannot send a second payment.
        payButton.setEnabled(false);
        ApiClient.sendIdPost(debtId, this, false, getString(R.string.loading___), getString(R.string.please_wait),
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        ResponseModel responseModel = parse(responseString);
                        // An unreadable reply re-enables the button so the driver can retry.
                        if (responseModel == null) {
                            payButton.setEnabled(true);
                            return;
                        }
                        if (responseModel.getText() != null && !responseModel.getText().isEmpty()) {
                            ToastUtils.showToast(responseModel.getText());
                        }
                        if ("SUCCESS".equals(responseModel.getCode())) {
                            // The flag is cleared only on a confirmed payment, before the screen
                            // closes.
                            preferenceStore.setDriverUnpaidComission(false);
                            finish();
                        } else {
                            payButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Re-enabled so the same debt id can be sent again once the network is
                        // back.
                        payButton.setEnabled(true);
                        ToastUtils.showToast(getString(R.string.error_try_later));
                        ServerUrls.switchServer();
                    }
                });
    }
}
