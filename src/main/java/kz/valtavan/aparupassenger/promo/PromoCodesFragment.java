/*
 * An activity screen for redeeming a promo code and sharing a referral text. onCreate sets up the
 * toolbar and views and then calls loadPromoInfo. When the server returns both texts non-empty,
 * loadPromoInfo reveals the share card and keeps the plain text in sendText for sharePromo. The
 * send button runs sendPromoCode, which posts the typed code and shows a progress bar in place of
 * the button until the request ends. Both requests call ServerUrls.switchServer on failure, and
 * for non-drivers both call FeedHelper.loadOnlineOrderEnter on success.
 */
package kz.valtavan.aparupassenger.promo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;
import app.device.FeedHelper;
import app.device.MetricaEvents;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.PromoOpenModel;
import kz.valtavan.aparupassenger.model.ResponseModel;

import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.common.PromoConfirmedDialog;
import app.common.ServerUrls;
import app.common.ToastUtils;

public class PromoCodesFragment extends AppCompatActivity implements View.OnClickListener {

    private PreferenceStore session;
    /**
     * Text placed in the share intent. It stays null until loadPromoInfo receives both texts
     * non-empty, and is passed as is.
     */
    private String sendText;
    private Gson gson = new Gson();
    private EditText promoCodeInput;
    private TextView shareCodeText;

    private RippleView sendButton;
    private RippleView shareButton;
    private ProgressBar progressBar;
    private CardView shareCodeCard;

    private void sendPromoCode() {
        // Only a zero-length entry is rejected, with a hint toast; whitespace is sent as typed.
        if (promoCodeInput.getText().toString().isEmpty()) {
            ToastUtils.showToast(getString(R.string.enter_promo_code));
            return;
        }

        MetricaEvents.reportPromoCodesSend(session.getCityId());
        // The button stays hidden while the request runs, so it cannot be pressed again; onFinish
        // shows it again on both the success and failure paths.
        sendButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.sendPromoActive(
                null, null, null, null,
                promoCodeInput.getText().toString(),
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showToast(getString(R.string.error_try_later));
                        // After the error toast the server URL is switched; nothing is retried
                        // here, so the user must press send again.
                        ServerUrls.switchServer();
                    }

                    @Override
                    public void onFinish() {
                        sendButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                        // Declared outside the try so the toast check below can still use the
                        // parsed model when a later step inside the try throws.
                        ResponseModel responseModel = null;
                        try {
                            responseModel = gson.fromJson(responseString, ResponseModel.class);
                            // In this handler the feed reload happens only when parsing did not
                            // throw.
                            if (!session.isDriver()) {
                                FeedHelper.loadOnlineOrderEnter();
                            }
                            // Any code other than "ERROR" opens the confirmation dialog, with the
                            // server text passed under the MESSAGE key.
                            if (!responseModel.code.equals("ERROR")) {
                                PromoConfirmedDialog promoConfirmedDialog = PromoConfirmedDialog.newInstance();
                                Bundle bundle = new Bundle();
                                bundle.putString("MESSAGE", responseModel.getText());
                                promoConfirmedDialog.setArguments(bundle);
                                promoConfirmedDialog.show(getSupportFragmentManager(), "PROMO_CONFIRMED");
                            }
                        } catch (Exception e) {
                            ErrorReporter.reportError(e, responseString);
                        }
                        // Any code other than "SUCCESS" also toasts the server text. So "SUCCESS"
                        // shows only the dialog, "ERROR" shows only the toast, and any other code
                        // shows both.
                        if (responseModel != null && !responseModel.code.equals("SUCCESS")) {
                            ToastUtils.showToast(responseModel.getText());
                        }
                    }
                }
        );
    }

    private void sharePromo() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sendText);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.repost)));
    }

    /**
     * The screen is kept on only for drivers whose wake-lock preference is set; passengers never
     * keep it on.
     */
    private void keepScreenOn() {
        if (session.isDriver()) {
            if (session.isWakeLock()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before the switch, so this happens for both buttons.
        hideKeyboard();
        switch (view.getId()) {
            case R.id.sendButton:
                sendPromoCode();
                break;
            case R.id.shareButton:
                MetricaEvents.reportPromoCodesShare(session.getCityId());
                sharePromo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_codes_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar exists here because setSupportActionBar was just called with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.promo_codes));
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        session = new PreferenceStore(this);
        // Must follow the assignment of session, because keepScreenOn reads it.
        keepScreenOn();

        shareCodeCard = (CardView) findViewById(R.id.shareCodeCardView);
        shareCodeText = (TextView) findViewById(R.id.textView);
        shareButton = (RippleView) findViewById(R.id.shareButton);
        progressBar = (ProgressBar) findViewById(R.id.buttonProgressBar);
        promoCodeInput = (EditText) findViewById(R.id.promoCodesEditText);
        sendButton = (RippleView) findViewById(R.id.sendButton);

        sendButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Called last, after every view field is assigned, because its callback writes to
        // shareCodeCard and shareCodeText.
        loadPromoInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when no view has focus; otherwise hides the soft keyboard for the focused view
     * and clears its focus.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            getCurrentFocus().clearFocus();
        }
    }

    private void loadPromoInfo() {
        ApiClient.sendPromoOpen(
                null, null, null, null,
                session.isDriver(),
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        PromoOpenModel promoOpenModel = null;
                        try {
                            // If parsing throws, the model stays null, the share card stays hidden
                            // and the response text is reported.
                            promoOpenModel = gson.fromJson(responseString, PromoOpenModel.class);
                        } catch (Exception e) {
                            ErrorReporter.reportError(e, responseString);
                        }
                        // The share card is shown only when the model parsed and both text_send
                        // and text_view are non-empty.
                        if (promoOpenModel != null && !promoOpenModel.getText_send().equals("") && !promoOpenModel.getText_view().equals("")) {
                            shareCodeCard.setVisibility(View.VISIBLE);
                            // text_view is rendered as HTML for display, while text_send is kept
                            // unchanged for the share intent.
                            shareCodeText.setText(Html.fromHtml(promoOpenModel.getText_view()));
                            sendText = promoOpenModel.getText_send();
                        }
                        // Unlike sendPromoCode, this reload runs even when parsing failed.
                        if (!session.isDriver()) {
                            FeedHelper.loadOnlineOrderEnter();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Only the server URL is switched. No toast is shown, and the share card
                        // stays hidden.
                        ServerUrls.switchServer();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }
}
