/*
 * Lets the user move money from the non-cash balance passed in by the caller, after a confirmation
 * dialog. The send button leads through hideKeyboard and showConfirmDialog to sendTransfer.
 * sendTransfer checks the amount, swaps the button for a progress bar and posts the request
 * through ApiClient. A parsed, non-null reply has its text shown as a toast. Only the code
 * "SUCCESS" returns RESULT_OK with the extra "transaction" set to "success" and closes the screen.
 */
package kz.valtavan.aparupassenger.balance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.ResponseModel;

import app.common.LocaleWrapper;
import app.common.ToastUtils;
import app.common.ServerUrls;

public class NonCashTransactionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * sendButton and progressBar are toggled as a pair. While a request is in flight the button is
     * gone, so a second transfer cannot be started from it.
     */
    private Button sendButton;
    private ProgressBar progressBar;
    private TextView undistributedPayTextView;
    private EditText amountEditText;
    private Gson gson = new Gson();

    /**
     * getCurrentFocus is null when no view holds focus, and its window token is needed to close
     * the keyboard, so nothing is done in that case.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void showConfirmDialog() {
        hideKeyboard();
        AlertDialog.Builder builder = new AlertDialog.Builder(NonCashTransactionActivity.this);
        builder.setTitle(getString(R.string.money_transfer_confirmation));
        builder.setMessage(getString(R.string.are_you_sure_transfer_money));

        // Yes starts the transfer and then closes the dialog. Discard only closes it, so no
        // request is made.
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendTransfer();
                dialog.cancel();
            }
        });

        builder.setNegativeButton(getString(R.string.discard), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void sendTransfer() {
        // An empty field, or text that Double.parseDouble rejects such as "12,5" or "abc", shows
        // the same prompt and sends nothing. The button stays visible.
        if (amountEditText.getText().toString().isEmpty()) {
            ToastUtils.showToast(getString(R.string.enter_transfer_amount));
            return;
        }
        double amount;
        try {
            amount = Double.parseDouble(amountEditText.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtils.showToast(getString(R.string.enter_transfer_amount));
            return;
        }
        sendButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Only the amount is filled in, and the four leading arguments are passed as null. The
        // button is hidden before this call and comes back only in onFinish.
        ApiClient.sendBalance(null, null, null, null, amount, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(getString(R.string.error_try_later));
                // After the error toast, ServerUrls.switchServer is called on every failure,
                // whatever the status code.
                ServerUrls.switchServer();
            }

            @Override
            public void onFinish() {
                // Runs after success and failure alike, so the button comes back even when parsing
                // fails or the code is not SUCCESS.
                sendButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ResponseModel responseModel;
                try {
                    // Malformed JSON gives the generic error toast. A body that parses to null,
                    // such as an empty one, shows nothing.
                    responseModel = gson.fromJson(responseString, ResponseModel.class);
                } catch (JsonSyntaxException e) {
                    ToastUtils.showToast(getString(R.string.error_try_later));
                    return;
                }
                if (responseModel != null) {
                    ToastUtils.showToast(responseModel.getText());
                    // Any other code leaves the screen open with the server's text already shown,
                    // so the user can change the amount and send again.
                    if (responseModel.getCode().equals("SUCCESS")) {
                        Intent intent = new Intent();
                        intent.putExtra("transaction", "success");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Installs the context returned by LocaleWrapper.wrap as the base before onCreate, so
        // getString and the layout in this screen resolve through it.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        if (v.getId() == R.id.sendButton) {
            showConfirmDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.non_cash_money_transaction_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.balance3));
        Drawable myDrawable = getResources().getDrawable(R.drawable.back_icon);
        myDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(myDrawable);
        toolbar.setTitleTextColor(Color.WHITE);
        amountEditText = findViewById(R.id.transactionEditText);
        sendButton = findViewById(R.id.sendButton);
        progressBar = findViewById(R.id.buttonProgressBar);
        undistributedPayTextView = findViewById(R.id.undistributedPayTextView);
        sendButton.setOnClickListener(this);
        // getDoubleExtra returns 0 when the caller passed no balance. Double.toString prints the
        // raw value, so 1500 appears as "1500.0" inside the tg format.
        Double balance = getIntent().getDoubleExtra("nonCashBalance", 0);
        undistributedPayTextView.setText(String.format(getString(R.string.tg), balance.toString()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        hideKeyboard();
        int id = item.getItemId();
        // Up finishes without calling setResult, so the caller receives RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
