/*
 * Collects a recipient, amount and description for a balance transfer and runs it in two server
 * steps. The current balance is parsed from JSON in PreferenceStore and shown rounded to two
 * decimals. Pressing accept validates the fields, then verifyRecipient asks the server to resolve
 * the recipient; a SUCCESS response carries account JSON for a confirmation dialog showing the
 * account name, amount and commission. Confirming calls sendTransfer with the resolved account id,
 * and a SUCCESS result returns RESULT_OK with extra "transaction" = "success" and closes. Network
 * failures show a retry-later toast and switch server.
 */
package kz.valtavan.aparupassenger.balance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.BalanceAccountModel;
import kz.valtavan.aparupassenger.model.BalanceModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ToastUtils;

/**
 * Окно перевода средств.
 */
public class MoneyTransactionActivity extends AppCompatActivity
		implements OnClickListener {

	private TextView balanceText = null;
	private EditText recipientField = null;
	private EditText amountField = null;
	private EditText descriptionField = null;
	private Button acceptButton = null;
	private PreferenceStore storage = null;
	private Gson gson = new Gson();
	/**
	 * Trimmed snapshots taken in onClick; the lookup, dialog and transfer all use these, so edits
	 * after the click have no effect on that request.
	 */
	private String amount = null;
	private String recipient = null;
	private String description = null;
	private BalanceModel balance = null;
	/**
	 * Chooses the user-id or the phone-number rule in onClick and is passed to the recipient
	 * lookup; it starts true.
	 */
	private boolean useUserId = true;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleWrapper.wrap(base));
	}

	@Override
	public void onClick(View v) {
		recipient = recipientField.getText().toString().trim();
		amount = amountField.getText().toString().trim();
		description = descriptionField.getText().toString().trim();
		// Checks run in order: user-id mode needs a non-empty recipient, phone mode needs exactly
		// 10 characters (e.g. "7011234567" passes, "+77011234567" with 12 fails), then the amount
		// must be non-empty; only then is the server asked.
		if (useUserId && (recipient.length() == 0)) {
			ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.enter_user_id));
		} else if (!useUserId && (recipient.length() != 10)) {
			ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.enter_phone_number));	
		} else if (amount.length() > 0) {
			verifyRecipient();
		} else {
			ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.enter_transfer_amount_1));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.money_transaction);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.balance3));
		Drawable homeIcon = getResources().getDrawable(R.drawable.back_icon);
		homeIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(homeIcon);
		toolbar.setTitleTextColor(Color.WHITE);

		storage = new PreferenceStore(getApplicationContext());
		String balanceString = storage.getDriverBalance2();
		// Parsed without a try block, and balance is dereferenced below.
		balance = gson.fromJson(balanceString, BalanceModel.class);

		balanceText = findViewById(R.id.balanceValueTextView);
		recipientField = findViewById(R.id.tranferTypeValueEditText);
		amountField = findViewById(R.id.transferPriceEditText);
		descriptionField = findViewById(R.id.transferDescriptionEditText);
		acceptButton = findViewById(R.id.transferAcceptButton);

		// Rounds to two decimals, e.g. 1234.5678 * 100 = 123456.78, Math.round gives 123457,
		// divided by 100 gives 1234.57.
		double tempBalance = Math.round(balance.getBalance() * 100.0) / 100.0;
		// String.valueOf on a double keeps Java formatting, so 100 shows as "100.0" and 1234.5 as
		// "1234.5".
		balanceText.setText(String.format(getString(R.string.unit), String.valueOf(tempBalance)));

		acceptButton.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sends the resolved account id with the amount and description strings captured at click
	 * time. A parsed response always shows its text; only code "SUCCESS" sets the result and
	 * finishes, so other codes leave the form open. A null or unparsable response shows nothing
	 * beyond the error report.
	 */
	private void sendTransfer(Integer recipientId) {
		ApiClient.sendAccountChange(MoneyTransactionActivity.this, false,
				getString(R.string.balance_transfer),
				getString(R.string.please_wait), recipientId, amount,
				description, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						ToastUtils.showToast(getString(R.string.error_try_later));
						ServerUrls.switchServer();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {

						if (responseString != null) {
							ResponseModel responseModel = null;
							try {
								responseModel = gson.fromJson(responseString, ResponseModel.class);
							} catch (Exception ex) {
								ErrorReporter.reportError(ex, responseString);
							}

							if (responseModel != null){
								ToastUtils.showToast(responseModel.getText());
								if (responseModel.getCode().equals("SUCCESS")){
									Intent result = new Intent();
									result.putExtra("transaction", "success");
									setResult(RESULT_OK,result);
									finish();
								}
							}
						}
					}
				});
	}

	private void showConfirmationDialog(String accountJson) {
		// Hides the soft keyboard first so it does not cover the dialog.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		// The text of the lookup response is the JSON of the resolved account.
		final BalanceAccountModel account = gson.fromJson(accountJson, BalanceAccountModel.class);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder
				.setTitle(ValtavanApplication.getContext().getString(R.string.money_transfer_confirmation));
		dialogBuilder
				.setMessage(ValtavanApplication.getContext()
						.getString(R.string.are_you_sure_transfer_money)
						+ ValtavanApplication.getContext().getString(R.string.recipient) + account.getAccountname() + "\n"
						+ ValtavanApplication.getContext().getString(R.string.transfer_amount_1)
						+ String.format(getString(R.string.unit), amount) + "\n"
						+ ValtavanApplication.getContext().getString(R.string.transfer_commission)
						+ String.format(getString(R.string.unit), String.valueOf(account.getCommission())));
		dialogBuilder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// The transfer starts only from this button; the negative button just
						// closes the dialog.
						sendTransfer(account.getAccountid());
					}
				});
		dialogBuilder.setNegativeButton(getResources().getString(R.string.discard),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialogBuilder.show();
	}

	/**
	 * Sends the mode flag with the recipient string. A null body shows the retry toast; code
	 * "SUCCESS" opens the confirmation with the response text; any other code shows the server's
	 * text; an unparsable body is only reported.
	 */
	private void verifyRecipient() {
		ApiClient.sendPhoneOrAccount(MoneyTransactionActivity.this, false,
				getString(R.string.check_account),
				getString(R.string.please_wait), useUserId, recipient, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						ToastUtils.showToast(getString(R.string.error_try_later));
						ServerUrls.switchServer();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						if (responseString == null) {
							ToastUtils.showToast(getString(R.string.error_try_later));
						} else {
							ResponseModel responseModel = null;
							try {
								responseModel = gson.fromJson(responseString, ResponseModel.class);
							} catch (Exception ex) {
								ErrorReporter.reportError(ex, responseString);
							}

							if (responseModel != null) {
								if (responseModel.getCode().equals("SUCCESS")) {
									showConfirmationDialog(responseModel.getText());
								} else {
									ToastUtils.showToast(responseModel.getText());
								}
							}
						}

					}
				});
	}
}
