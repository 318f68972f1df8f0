/*
 * Static helpers build and show the app's custom alert dialogs. Each one inflates a layout into a
 * platform or AppCompat AlertDialog, looks up views by shared ids such as urgentOk, close,
 * closeText and textView, wires their clicks to caller callbacks, and usually runs the callback
 * before dismissing. HTML messages take one of two link paths: withLinks adds Linkify links that
 * open through LinkMovementMethod, while setLinkedHtmlText sends every anchor to WebViewActivity.
 * Some dialogs also call the server; the replenishment dialog guards its request with the shared
 * isSendAllowed flag. The class is also a DialogFragment that shows a message taken from its
 * arguments.
 */
package kz.valtavan.aparupassenger.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textview.MaterialTextView;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import api.ApiClientProvider;
import api.ApiService;

import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ToastUtils;

import kotlin.Unit;

import app.device.ApiClient;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.model.PaymentData;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.settings.ChangeNumberActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogHelper extends DialogFragment {

    /**
     * No-argument callback that the dialogs run on a button or close-view click, before the dialog
     * is dismissed.
     */
    public interface ActionCallback {
        void onAction();
    }

    /**
     * Callback that receives a string. Depending on the dialog, the value is the trimmed user
     * input, an empty string, null, or a fixed tag such as checkedAction1.
     */
    public interface StringCallback {
        void onResult(String value);
    }

    // Blocks a second payment request while one is still in flight.
    private static boolean isSendAllowed = true;

    /**
     * Two-action dialog on a caller-supplied layout that must contain urgentOk, closeText and
     * textView; the close view is optional. Null labels or text leave the layout's own text in
     * place. Each click runs its callback first and then dismisses, so a callback that opens
     * another dialog does so while this one is still showing.
     */
    public static void showActionDialog(
            int layoutId,
            String secondaryButton,
            String primaryButton,
            Spanned text,
            ActionCallback onClickAction,
            ActionCallback onClickCloseAction,
            Context alertDialogContext) {

        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(alertDialogContext).create();
        View view = LayoutInflater.from(alertDialogContext).inflate(layoutId, null);

        alertDialog.setView(view);
        // Typed as a plain View, so the close target can be any kind of view in the layout.
        View closeLayout = view.findViewById(R.id.close);
        Button urgentOkBtn = view.findViewById(R.id.urgentOk);
        TextView closeText = view.findViewById(R.id.closeText);
        TextView dialogText = view.findViewById(R.id.textView);

        if (primaryButton != null) {
            urgentOkBtn.setText(primaryButton);
        }
        if (secondaryButton != null) {
            closeText.setText(secondaryButton);
        }
        if (text != null) {
            dialogText.setText(text);
        }
        // With no close view, the dialog can only be left through the primary button or by
        // cancelling it, since AlertDialog is cancelable by default.
        if (closeLayout != null) {
            closeLayout.setOnClickListener(v -> {
                if (onClickCloseAction != null) {
                    onClickCloseAction.onAction();
                }
                alertDialog.dismiss();
            });
        }

        // The primary button is wired unconditionally, so urgentOk must exist in every layout
        // passed here.
        urgentOkBtn.setOnClickListener(v -> {
            if (onClickAction != null) {
                onClickAction.onAction();
            }
            alertDialog.dismiss();
        });

        alertDialog.show();
    }

    /**
     * Seat counter dialog. The count starts at initialCount and lives only inside this dialog. The
     * callbacks receive no value, so a caller that needs the final count must mirror the plus and
     * minus clicks itself, using the same limits.
     */
    public static void showSeatCountDialog(
            int initialCount,
            int minCount,
            int ignoredCount,
            ActionCallback onSave,
            ActionCallback onCancel,
            ActionCallback onPlus,
            ActionCallback onMinus,
            Context context) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_change_count_seats, null);
        dialog.setView(view);
        // An AtomicInteger serves as a mutable holder that the click lambdas can change, because
        // lambdas may only capture effectively final locals.
        final AtomicInteger count = new AtomicInteger(initialCount);
        View saveButton = view.findViewById(R.id.saveChangeCountSeats);
        View incButton = view.findViewById(R.id.plusButtonChangeCountSeats);
        View decButton = view.findViewById(R.id.minusButtonChangeCountSeats);
        View cancelButton = view.findViewById(R.id.closeButtonChangeCountSeats);
        TextView countText = view.findViewById(R.id.countSeatsValueChangeCountSeats);
        // countText is required; the button views are each optional and only wired when found.
        countText.setText(String.valueOf(initialCount));
        if (incButton != null) {
            // onPlus runs on every click and there is no upper bound, so the count can keep
            // growing.
            incButton.setOnClickListener(v -> {
                if (onPlus != null) {
                    onPlus.onAction();
                }
                countText.setText(String.valueOf(count.incrementAndGet()));
            });
        }
        if (decButton != null) {
            decButton.setOnClickListener(v -> {
                // onMinus fires even when the count is not lowered, so a caller that tracks the
                // count must apply the same test.
                if (onMinus != null) {
                    onMinus.onAction();
                }
                // Only decrement while above the minimum and never below one seat.
                if (count.get() > minCount && count.get() >= 2) {
                    // Example: with minCount 2, a count of 3 drops to 2 and further clicks leave
                    // it at 2. With minCount 0, a count of 1 stays at 1 because of the second
                    // test.
                    countText.setText(String.valueOf(count.decrementAndGet()));
                }
            });
        }
        if (saveButton != null) {
            saveButton.setOnClickListener(v -> {
                if (onSave != null) {
                    onSave.onAction();
                }
                // Save and cancel both just run their callback and close; neither passes the
                // counted value on.
                dialog.dismiss();
            });
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> {
                if (onCancel != null) {
                    onCancel.onAction();
                }
                dialog.dismiss();
            });
        }

        dialog.show();
    }



    /**
     * Fixed-layout dialog using the customAlertDialog style and a rounded background. The go
     * button runs onClickAction, which is called without a null check and so must be given; the
     * close button only dismisses.
     */
    public static void showMeetIntercityDialog(ActionCallback onClickAction, Context alertDialogContext) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(alertDialogContext, R.style.customAlertDialog).create();
        View view = LayoutInflater.from(alertDialogContext).inflate(R.layout.dialog_meet_intercity, null);

        // The background is set on the inflated view itself, so the rounded shape shows inside the
        // styled dialog window.
        view.setBackgroundResource(R.drawable.rounded_dialog);
        alertDialog.setView(view);
        Button button = view.findViewById(R.id.goToInterCityFramgentBtn);
        Button close = view.findViewById(R.id.close);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAction.onAction();
                alertDialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }

    /**
     * Top-up dialog. PaymentData supplies the formula, the info template, the units label and the
     * button text, and the user types a whole amount. The formula is evaluated with the variable
     * amount bound to the entered number, the result is rounded, and it replaces {0} in info_text
     * as a live preview. Paying sends the amount; a SUCCESS reply calls aboutPaymentCallback with
     * an empty string and closes the dialog.
     */
    public static void showReplenishmentDialog(PaymentData whiteParams, String replText, StringCallback aboutPaymentCallback, Context alertDialogContext) {
        PassengerUtils.Companion util = PassengerUtils.Companion;
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(alertDialogContext).create();
        View view = LayoutInflater.from(alertDialogContext).inflate(R.layout.immediately_replenishment, null);

        alertDialog.setView(view);
        // The progress dialog cannot be cancelled by the user while the request runs; every
        // response and failure branch below cancels it.
        ProgressDialog progressDialog = new ProgressDialog(alertDialogContext);
        progressDialog.setTitle(alertDialogContext.getString(R.string.sending_request));
        progressDialog.setMessage(alertDialogContext.getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        ImageView close = view.findViewById(R.id.closeImgv);
        MaterialTextView title = view.findViewById(R.id.titleTxv);
        MaterialTextView priceDetail = view.findViewById(R.id.priceDetailTxv);
        MaterialTextView unitPrice = view.findViewById(R.id.unitPriceTxv);
        EditText price = view.findViewById(R.id.priceEdtxv);
        Button payBtn = view.findViewById(R.id.payBtn);

        // The client is built once per dialog and reused by every pay click.
        ApiService apiService = ApiClientProvider.getClient(ServerUrls.baseUrl, new CompanionOrderApi.ApiSession()).create(ApiService.class);


        // An orange underline tint marks a usable amount, and greylight marks empty or rejected
        // input; the text watcher switches between the two.
        price.getBackground().setColorFilter(alertDialogContext.getResources().getColor(R.color.new_orange), PorterDuff.Mode.SRC_ATOP);

        // The cast truncates, so an amount of 1500.9 appears in the field as 1500.
        String amountText = String.valueOf((int) whiteParams.getAmount());
        // The initial preview is evaluated from the raw double amount, not from the truncated
        // field text. Example: if the formula gives 1649.5, Math.round turns it into 1650, which
        // replaces {0} in info_text.
        String formulaResult = String.valueOf((int) Math.round(util.evaluateFormula(whiteParams.getFormula(), whiteParams.getAmount(), "amount")));
        String formulaAsDetail = whiteParams.getInfo_text().replace("{0}", formulaResult);


        // The close icon dismisses without any callback, so a closed top-up reports nothing to the
        // caller.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) alertDialog.dismiss();
            }
        });

        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field shows a preview of 0 and turns the tint grey, without a toast.
                if (!s.toString().equals("")) {
                    if (util.isNumeric(s.toString())) {
                        // A limit of nine characters keeps a digit string below Integer.MAX_VALUE
                        // (2147483647), so parseInt gets no oversized number; a tenth digit gets a
                        // toast and the grey tint instead.
                        if (s.length() <= 9) {
                            int userAmount = Integer.parseInt(s.toString());
                            // This uses the same rounding as the initial preview, but binds the
                            // typed whole number to amount.
                            String preRes = String.valueOf((int) Math.round(util.evaluateFormula(whiteParams.getFormula(), userAmount, "amount")));
                            String detail = whiteParams.getInfo_text().replace("{0}", preRes);
                            priceDetail.setText(detail);
                            price.getBackground().setColorFilter(alertDialogContext.getResources().getColor(R.color.new_orange), PorterDuff.Mode.SRC_ATOP);

                        } else {
                            ToastUtils.showToast("Введите корректное число");
                            price.getBackground().setColorFilter(alertDialogContext.getResources().getColor(R.color.greylight), PorterDuff.Mode.SRC_ATOP);

                        }
                    } else {
                        ToastUtils.showToast("Введите корректное число");
                        price.getBackground().setColorFilter(alertDialogContext.getResources().getColor(R.color.greylight), PorterDuff.Mode.SRC_ATOP);

                    }
                } else {
                    String preRes = String.valueOf(0);
                    String detail = whiteParams.getInfo_text().replace("{0}", preRes);
                    priceDetail.setText(detail);
                    price.getBackground().setColorFilter(alertDialogContext.getResources().getColor(R.color.greylight), PorterDuff.Mode.SRC_ATOP);

                }

            }
        });
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made while a request is pending are ignored silently. The flag is static,
                // so a second replenishment dialog opened meanwhile is blocked as well.
                if (isSendAllowed) {
                    int enteredAmount;
                    // The field is parsed again here because the watcher only recolours invalid
                    // input and does not disable the pay button. A parse failure returns before
                    // the flag is set to false, so a bad entry never blocks later attempts.
                    try {
                        enteredAmount = Integer.parseInt(price.getText().toString());
                    } catch (NumberFormatException e) {
                        ToastUtils.showToast("Введите корректное число");
                        return;
                    }
                    // The spinner and the flag change together, so the spinner is showing exactly
                    // while sending is blocked.
                    progressDialog.show();
                    isSendAllowed = false;
                    // Example: typing 2500 sends 2500.0 to replenishBalance.
                    Double amount = Double.valueOf(enteredAmount);
                    apiService.replenishBalance(amount)
                            .enqueue(new Callback<ResponseModel>() {
                                @Override
                                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                                    // Every branch below sets isSendAllowed back to true and
                                    // cancels the progress dialog. Leaving either step out would
                                    // keep further payments blocked or leave the spinner on
                                    // screen.
                                    if (response.body() != null) {
                                        // Only SUCCESS closes the top-up dialog. The caller's
                                        // callback runs first, then the server text is shown as a
                                        // toast if present, then both dialogs close.
                                        if (response.body().code.equals("SUCCESS")) {
                                            isSendAllowed = true;
                                            aboutPaymentCallback.onResult("");
                                            if (response.body().text != null && !response.body().text.equals("")) {
                                                ToastUtils.showToast(response.body().getText());
                                            }
                                            progressDialog.cancel();
                                            alertDialog.dismiss();
                                        } else if (response.body().code.equals("ERROR")) {
                                            progressDialog.cancel();
                                            isSendAllowed = true;
                                            if (response.body().text != null && !response.body().text.equals("")) {
                                                ToastUtils.showToast(response.body().getText());
                                            }
                                        } else {
                                            progressDialog.cancel();
                                            isSendAllowed = true;
                                        }
                                    } else {
                                        isSendAllowed = true;
                                        progressDialog.cancel();
                                        ToastUtils.showToast(alertDialogContext.getString(R.string.error_try_later));
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseModel> call, Throwable t) {
                                    // A network or conversion failure gets the same reset and
                                    // toast as a missing body.
                                    isSendAllowed = true;
                                    progressDialog.cancel();
                                    ToastUtils.showToast(alertDialogContext.getString(R.string.error_try_later));
                                }
                            });
                }
            }
        });

        // The labels come straight from PaymentData and are filled after all listeners are
        // attached.
        unitPrice.setText(whiteParams.getTxt_units());
        title.setText(replText);
        payBtn.setText(whiteParams.getTxt_button());

        // setText fires the watcher, which sets the tint and a preview from the truncated amount.
        // The next line then replaces that preview with the one built from the raw double, so
        // these two lines must stay in this order.
        price.setText(amountText);
        priceDetail.setText(formulaAsDetail);
        alertDialog.show();
    }

    /**
     * The HTML text with Linkify's links added for its plain URLs, phones and emails. Linkify works
     * on a plain copy, because on the text itself it would drop the HTML's own anchors.
     */
    public static Spanned withLinks(Spanned html, int mask) {
        SpannableStringBuilder text = new SpannableStringBuilder(html);
        // Both builders hold the same characters, so offsets found in the plain copy point to the
        // same text in the styled one.
        SpannableStringBuilder plain = new SpannableStringBuilder(html.toString());
        Linkify.addLinks(plain, mask);
        for (URLSpan link : plain.getSpans(0, plain.length(), URLSpan.class)) {
            // Each URLSpan that Linkify created is set on the styled text over the same range.
            // Example: with PHONE_NUMBERS in the mask, a phone number in the text gets a tel: link
            // over just those digits.
            text.setSpan(link, plain.getSpanStart(link), plain.getSpanEnd(link), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * Dialog with an OK button that runs onCloseAction and a close view that only dismisses. The
     * text is read as HTML, and its plain URLs, phones and emails also become tappable links.
     */
    public static void showLinkifiedDialog(int layoutId, String urgentOkLayoutText, String closeLayoutText, String text, ActionCallback onCloseAction, Context alertDialogContext) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(alertDialogContext).create();
        View view = LayoutInflater.from(alertDialogContext).inflate(layoutId, null);

        alertDialog.setView(view);

        Button urgentOkBtn = view.findViewById(R.id.urgentOk);

        if (urgentOkBtn != null) {
            urgentOkBtn.setOnClickListener(v -> {
                if (onCloseAction != null) {
                    onCloseAction.onAction();
                }
                alertDialog.dismiss();
            });
            urgentOkBtn.setText(urgentOkLayoutText);
        }

        LinearLayout closeLayout = view.findViewById(R.id.close);
        // closeLayout is used without a null check, unlike the optional urgentOk button, so the
        // layout must contain it.
        closeLayout.setOnClickListener(v -> alertDialog.dismiss());
        if (closeLayoutText != null) {
            TextView closeTextView = view.findViewById(R.id.closeText);
            closeTextView.setText(closeLayoutText);
        }

        TextView textView = view.findViewById(R.id.textView);
        textView.setText(text);
        // The text is set plainly and read back as a String before Html.fromHtml parses it.
        // LinkMovementMethod is what makes the link spans respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Linkify.ALL turns on every kind of link that Linkify supports.
        textView.setText(withLinks(Html.fromHtml(textView.getText().toString()), Linkify.ALL));
        alertDialog.show();
    }

    /**
     * Text-input dialog. The errorEditText field is made visible and prefilled, and the OK button
     * passes the trimmed text to onClickAction. Empty or whitespace-only input leaves the dialog
     * open and shows no message.
     */
    public static void showEditTextDialog(
            int layoutId,
            String buttonText,
            String closeTextTopLeft,
            String messageText,
            StringCallback onClickAction,
            Context context,
            String prefill
    ) {

        AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(layoutId, null);

        dialog.setView(view);

        EditText inputText = view.findViewById(R.id.errorEditText);
        inputText.setVisibility(View.VISIBLE);
        // append adds prefill after any text the layout already gives the field.
        inputText.append(prefill);
        // SRC_IN tints the field background with the grey button colour.
        inputText.getBackground().setColorFilter(context.getResources().getColor(R.color.new_gray_button), PorterDuff.Mode.SRC_IN);

        LinearLayout layoutClose = view.findViewById(R.id.close);
        if (layoutClose != null) {
            layoutClose.setOnClickListener(v -> {
                // The keyboard is hidden before dismissing, using the dialog view's window token
                // while that window is still attached.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                dialog.dismiss();
            });
            TextView textTopLeftView = view.findViewById(R.id.closeText);
            // closeText is looked up only when the close view exists, so both must be present for
            // the label to be set.
            textTopLeftView.setText(closeTextTopLeft);
        }

        Button okButton = view.findViewById(R.id.urgentOk);
        okButton.setOnClickListener(v -> {
            String text = inputText.getText().toString().trim();
            // Blank input skips both the callback and the dismiss.
            if (!text.isEmpty()) {
                if (onClickAction != null) {
                    onClickAction.onResult(text);
                }
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        okButton.setText(buttonText);

        // An empty messageText leaves the layout's own textView content, and the value must not be
        // null because isEmpty is called on it.
        if (!messageText.isEmpty()) {
            TextView textView = view.findViewById(R.id.textView);
            textView.setText(messageText);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(withLinks(Html.fromHtml(textView.getText().toString()), Linkify.ALL));
        }
        dialog.show();
    }

    /**
     * Same input flow as showEditTextDialog, but with TextViews whose ids are ok and cancel.
     * Cancel dismisses without a callback and without hiding the keyboard.
     */
    public static void showInputDialogWithCancel(int layoutId, String urgentOkLayoutText, String urgentCancelLayoutText, String text, StringCallback onCloseAction, Context alertDialogContext) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(alertDialogContext).create();
        View view = LayoutInflater.from(alertDialogContext).inflate(layoutId, null);
        alertDialog.setView(view);
        EditText mInput = view.findViewById(R.id.errorEditText);
        TextView urgentCancelBtn = view.findViewById(R.id.cancel);

        if (urgentCancelBtn != null) {
            urgentCancelBtn.setOnClickListener(v -> alertDialog.dismiss());
            urgentCancelBtn.setText(urgentCancelLayoutText);
        }

        TextView urgentOkBtn = view.findViewById(R.id.ok);
        urgentOkBtn.setOnClickListener(v -> {
            String m_Text = mInput.getText().toString().trim();
            // Trimmed blank input does nothing, so the dialog stays open until real text is
            // entered or cancel is pressed.
            if (!m_Text.isEmpty()) {
                if (onCloseAction != null) {
                    onCloseAction.onResult(m_Text);
                }
                InputMethodManager imm = (InputMethodManager) alertDialogContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                alertDialog.dismiss();
            }
        });
        urgentOkBtn.setText(urgentOkLayoutText);

        // Same HTML and Linkify treatment as the other text dialogs; an empty text keeps the
        // layout's default.
        if (!text.isEmpty()) {
            TextView textView = view.findViewById(R.id.textView);
            textView.setText(text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(withLinks(Html.fromHtml(textView.getText().toString()), Linkify.ALL));
        }
        alertDialog.show();
    }

    /**
     * One-button HTML alert whose links open WebViewActivity. isCancellable decides whether the
     * back action or an outside tap can close it.
     */
    public static void showDismissableAlert(int layoutId, boolean isCancellable, String buttonText, String messageText, ActionCallback callback, Context alertDialogContext) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(alertDialogContext).create();
        View view = LayoutInflater.from(alertDialogContext).inflate(layoutId, null);
        // The views are looked up before setView, which works because findViewById searches the
        // inflated view directly.
        Button urgentOkBtn = view.findViewById(R.id.urgentOk);
        TextView textView = view.findViewById(R.id.textView);
        alertDialog.setView(view);
        if (urgentOkBtn != null) {
            urgentOkBtn.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onAction();
                }
                alertDialog.dismiss();
            });
            urgentOkBtn.setText(buttonText);
        }
        alertDialog.setCancelable(isCancellable);
        // The true flag makes a link tap close the dialog too, so links act as a second way out.
        setLinkedHtmlText(textView, messageText, alertDialog, true);
        // show is skipped if the dialog is already showing, and any exception thrown by show is
        // passed to ErrorReporter instead of being rethrown.
        if (alertDialogContext != null && !alertDialog.isShowing()) {
            try {
                alertDialog.show();
            } catch (Exception exception) {
                ErrorReporter.reportError(exception);
            }
        }
    }



    /**
     * Builds the app's MessageDialog with the one-button layout and an OK label. The close
     * listener runs the callback when the dialog is closed through it.
     */
    public static void showOkAlert(String text, ActionCallback callback, Context dialogContext) {
        MessageDialog dialog = new MessageDialog.Builder()
                .setOkText(dialogContext.getResources().getString(R.string.ok))
                .setContext(dialogContext)
                .setLayoutId(R.layout.onebutton_alert_dialog)
                .setMessage(text)
                .setCloseListener(() -> {
                    if (callback != null) {
                        callback.onAction();
                    }
                    // The dismiss callback type returns a value, so the lambda returns
                    // Unit.INSTANCE.
                    return Unit.INSTANCE;
                })
                .build();

        dialog.show();
    }

    /**
     * The OK button passes an empty string to onCloseAction and reads no input field. Both OK and
     * close hide the keyboard before dismissing, and close runs no callback.
     */
    public static void showEditAlertWithClose(int layoutId, String okLayoutText, String closeLayoutText, String text, StringCallback onCloseAction, Context alertDialogContext) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(alertDialogContext).create();
        View view = LayoutInflater.from(alertDialogContext).inflate(layoutId, null);

        alertDialog.setView(view);
        LinearLayout closeLayout = view.findViewById(R.id.close);
        if (closeLayout != null) {
            closeLayout.setOnClickListener(v -> {
                InputMethodManager imm = (InputMethodManager) alertDialogContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                alertDialog.dismiss();
            });
            TextView closeTextView = view.findViewById(R.id.closeText);
            closeTextView.setText(closeLayoutText);
        }

        Button okButton = view.findViewById(R.id.urgentOk);
        okButton.setOnClickListener(v -> {
            if (onCloseAction != null) {
                onCloseAction.onResult("");
            }
            InputMethodManager imm = (InputMethodManager) alertDialogContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            alertDialog.dismiss();
        });
        // The button label is set after the listener, so a null okLayoutText just clears the
        // label.
        okButton.setText(okLayoutText);

        if (!text.isEmpty()) {
            TextView textView = view.findViewById(R.id.textView);
            textView.setText(text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(withLinks(Html.fromHtml(textView.getText().toString()), Linkify.ALL));
        }

        alertDialog.show();
    }

    /**
     * Builds a cancelable plain-text dialog but does not show it, so the caller must call show()
     * on the returned dialog. Its close button only dismisses.
     */
    public static androidx.appcompat.app.AlertDialog standartAlert(Context alertDialogContext, String text) {
        androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(alertDialogContext);
        final androidx.appcompat.app.AlertDialog standartDialog = builderSingle.create();
        standartDialog.setCancelable(true);

        View view = LayoutInflater.from(alertDialogContext).inflate(R.layout.standart_alert_dialog, null);
        standartDialog.setView(view);

        TextView textView = view.findViewById(R.id.textView);
        textView.setText(text);

        // close is typed as a Button here, so standart_alert_dialog must declare that id on a
        // Button.
        Button button = view.findViewById(R.id.close);
        button.setOnClickListener(v -> standartDialog.dismiss());
        return standartDialog;
    }

    /**
     * Builds, shows and returns a remark dialog whose wording depends on who is being rated. No
     * click listeners are attached here, so the caller gets the showing dialog back to work with.
     */
    public static androidx.appcompat.app.AlertDialog createEvaluateDialog(Context alertDialogContext, boolean isPassenger, boolean isOrderApp) {
        androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(alertDialogContext);
        final androidx.appcompat.app.AlertDialog standartDialog = builderSingle.create();
        standartDialog.setCancelable(true);

        View view = LayoutInflater.from(alertDialogContext).inflate(R.layout.evaluate_alert_dialog, null);
        standartDialog.setView(view);

        TextView title = view.findViewById(R.id.titleTxv);
        EditText text = view.findViewById(R.id.anotherEditText);
        TextView addToBlackList = view.findViewById(R.id.addToBlackListTxv);
        TextView reestablishTextView = view.findViewById(R.id.reestablishTextView);
        // When rating a passenger, the free-text note field is visible. Otherwise the field is
        // hidden, with courier wording when isOrderApp is true and general wording when it is
        // false.
        if (isPassenger) {
            title.setText(alertDialogContext.getString(R.string.passenger_remark));
            addToBlackList.setText(alertDialogContext.getString(R.string.to_ban_passenger));
            text.setVisibility(View.VISIBLE);
            text.setHint(alertDialogContext.getString(R.string.note));
        } else {
            title.setText(alertDialogContext.getString(R.string.выберите_замечание));
            if (isOrderApp) {
                addToBlackList.setText(alertDialogContext.getString(R.string.to_ban_courier));
                text.setVisibility(View.GONE);
                text.setHint(alertDialogContext.getString(R.string.your_remark));
                reestablishTextView.setText(alertDialogContext.getString(R.string.your_score_will_be_shared_courier));
            } else {
                addToBlackList.setText(alertDialogContext.getString(R.string.to_ban));
                text.setVisibility(View.GONE);
                text.setHint(alertDialogContext.getString(R.string.your_remark));
                reestablishTextView.setText(alertDialogContext.getString(R.string.your_score_will_be_shared));
            }
        }

        // setRawInputType sets plain-text input without the multi-line flag, so the keyboard
        // offers the Done action from the line above instead of a newline key.
        text.setImeOptions(EditorInfo.IME_ACTION_DONE);
        text.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // Unlike standartAlert, this dialog is already showing when it is returned.
        standartDialog.show();
        return standartDialog;
    }

    /**
     * The close view calls onResultCallback with an empty string, and the urgentOk button runs
     * onClickCloseAction; both then dismiss. The close, closeText and urgentOk views are used
     * without null checks.
     */
    public static void showActionWithTextDialog(
            int layoutId,
            String primaryButton,
            String closeText,
            String messageText,
            StringCallback onResultCallback,
            ActionCallback onClickCloseAction,
            Context context) {
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setView(view);

        LinearLayout layoutClose = view.findViewById(R.id.close);
        layoutClose.setOnClickListener(v -> {
            if (onResultCallback != null) {
                onResultCallback.onResult("");
            }
            dialog.dismiss();
        });

        TextView closeTextView = view.findViewById(R.id.closeText);
        closeTextView.setText(closeText);

        Button buttonPrimary = view.findViewById(R.id.urgentOk);
        buttonPrimary.setOnClickListener(v -> {
            if (onClickCloseAction != null) {
                onClickCloseAction.onAction();
            }
            dialog.dismiss();
        });
        buttonPrimary.setText(primaryButton);

        // messageText is checked only for emptiness, so it must not be null; an empty value keeps
        // the layout's text.
        if (!messageText.isEmpty()) {
            TextView textView = view.findViewById(R.id.textView);
            textView.setText(messageText);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(withLinks(Html.fromHtml(textView.getText().toString()), Linkify.ALL));
        }
        dialog.show();
    }

    /**
     * Cancelable one-button alert built through showDismissableAlert. The no-op callback means the
     * button only dismisses, and links open WebViewActivity and close the dialog.
     */
    public static void showOneButtonAlert(String onPrimaryClickText, String text, Context alertDialogContext) {
        showDismissableAlert(R.layout.onebutton_alert_dialog, true, onPrimaryClickText, text, new ActionCallback() {
            @Override
            public void onAction() {

            }
        }, alertDialogContext);
    }

    /**
     * The OK button only dismisses. The close view calls onCloseActionWithResult with null, so
     * that callback must accept a null value.
     */
    public static void showLinkifiedAlertWithResult(int layoutId, String urgentOkLayoutText, String closeLayoutText, String text, StringCallback onCloseActionWithResult, Context alertDialogContext) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(alertDialogContext).create();
        View view = LayoutInflater.from(alertDialogContext).inflate(layoutId, null);

        alertDialog.setView(view);

        Button urgentOkBtn = view.findViewById(R.id.urgentOk);

        if (urgentOkBtn != null) {
            urgentOkBtn.setOnClickListener(v -> {
                alertDialog.dismiss();
            });
            urgentOkBtn.setText(urgentOkLayoutText);
        }

        LinearLayout closeLayout = view.findViewById(R.id.close);
        closeLayout.setOnClickListener(v -> {
            if (onCloseActionWithResult != null) {
                onCloseActionWithResult.onResult(null);
            }
            alertDialog.dismiss();
        });


        // A null closeLayoutText keeps the layout's own label; the text below has no such check.
        if (closeLayoutText != null) {
            TextView closeTextView = view.findViewById(R.id.closeText);
            closeTextView.setText(closeLayoutText);
        }

        TextView textView = view.findViewById(R.id.textView);
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(withLinks(Html.fromHtml(textView.getText().toString()), Linkify.ALL));
        alertDialog.show();
    }

    /**
     * Yes/no question on the two-button layout, with the given phone text as the message. Each
     * answer is sent with the stored Firebase token through ApiClient, its result is ignored, and
     * the dialog closes without waiting for it. Answering no also opens ChangeNumberActivity.
     */
    public static void showChangeNumberDialog(
            Context context,
            String phoneToCallStr
    ) {
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.twobutton_alert_dialog, null);

        dialog.setView(view);
        TextView textView = view.findViewById(R.id.textView);
        LinearLayout closeButton = view.findViewById(R.id.close);
        TextView closeText = view.findViewById(R.id.closeText);
        Button urgentOkBtn = view.findViewById(R.id.urgentOk);

        // One PreferenceStore is created here; both listeners read the token from it when clicked.
        PreferenceStore prefs = new PreferenceStore(context);

        textView.setText(phoneToCallStr);
        closeText.setText(R.string.no);
        urgentOkBtn.setText(R.string.yes);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both handlers are empty, so neither success nor failure changes the UI.
                ApiClient.sendPhoneQuest("no", prefs.getFirebaseTokenId(), new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }
                });
                dialog.dismiss();
                // The activity starts right after the dismiss, whatever the answer request later
                // returns.
                Intent intent = new Intent(context, ChangeNumberActivity.class);
                context.startActivity(intent);
            }
        });
        urgentOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same request as the no branch, with yes as the answer and no screen change.
                ApiClient.sendPhoneQuest("yes", prefs.getFirebaseTokenId(), new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }
                });
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The urgentOk button runs onPrimaryClickAction, and the close_img_alert image runs
     * onClickAction; either view may be missing from the layout, but textView is required.
     */
    public static void showUrgentDialogWithImage(int layoutId, String urgentOkLayoutText, String titleText, ActionCallback onPrimaryClickAction, ActionCallback onClickAction, Context alertDialogContext) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(alertDialogContext).create();

        View view = LayoutInflater.from(alertDialogContext).inflate(layoutId, null);
        alertDialog.setView(view);
        Button urgentOkBtn = view.findViewById(R.id.urgentOk);

        if (urgentOkBtn != null) {
            urgentOkBtn.setOnClickListener(v -> {
                if (onPrimaryClickAction != null) {
                    onPrimaryClickAction.onAction();
                }
                alertDialog.dismiss();
            });
            urgentOkBtn.setText(urgentOkLayoutText);
        }

        ImageView imgv = view.findViewById(R.id.close_img_alert);
        if (imgv != null) {
            imgv.setOnClickListener(v -> {
                if (onClickAction != null) {
                    onClickAction.onAction();
                }
                alertDialog.dismiss();
            });
        }

        TextView title = view.findViewById(R.id.textView);
        title.setText(titleText);

        alertDialog.show();
    }

    /**
     * The single button is found under the id close and typed as Button. It runs onCloseAction and
     * dismisses; HTML links open WebViewActivity and also close the dialog.
     */
    public static void showMessageAlert(int layoutId, String urgentOkLayoutText, String text, ActionCallback onCloseAction, Context alertDialogContext) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(alertDialogContext).create();
        View view = LayoutInflater.from(alertDialogContext).inflate(layoutId, null);

        alertDialog.setView(view);
        Button urgentOkBtn = view.findViewById(R.id.close);
        if (urgentOkBtn != null) {
            urgentOkBtn.setOnClickListener(v -> {
                if (onCloseAction != null) {
                    onCloseAction.onAction();
                }
                alertDialog.dismiss();
            });
            urgentOkBtn.setText(urgentOkLayoutText);
        }

        TextView textView = view.findViewById(R.id.textView);
        setLinkedHtmlText(textView, text, alertDialog, true);
        alertDialog.show();
    }

    /**
     * HTML alert whose links open WebViewActivity while the dialog stays open, because
     * setLinkedHtmlText gets false. The close view only dismisses, and the urgentOk button runs
     * onPrimaryClickAction.
     */
    public static void showHtmlAlertNoCancel(int layoutId, String urgentOkLayoutText, String urgentCancelLayoutText, String text, ActionCallback onPrimaryClickAction, Context alertDialogContext) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(alertDialogContext).create();
        View view = LayoutInflater.from(alertDialogContext).inflate(layoutId, null);

        alertDialog.setView(view);

        Button urgentOkBtn = view.findViewById(R.id.urgentOk);

        if (urgentOkBtn != null) {
            urgentOkBtn.setOnClickListener(v -> {
                if (onPrimaryClickAction != null) {
                    onPrimaryClickAction.onAction();
                }
                alertDialog.dismiss();
            });
            urgentOkBtn.setText(urgentOkLayoutText);
        }

        LinearLayout closeLayout = view.findViewById(R.id.close);
        closeLayout.setOnClickListener(v -> {
            alertDialog.dismiss();
        });

        if (urgentCancelLayoutText != null) {
            TextView closeTextView = view.findViewById(R.id.closeText);
            closeTextView.setText(urgentCancelLayoutText);
        }

        TextView textView = view.findViewById(R.id.textView);
        setLinkedHtmlText(textView, text, alertDialog, false);
        alertDialog.show();
    }

    /**
     * Pick-up choice dialog: the first row is the start address, and the second row, a collection
     * point, is shown only when isForeignChecked is true. Tapping a row or its radio button checks
     * it, sends checkedAction1 to onAddressClick or checkedAction2 to onStationClick, and
     * dismisses at once.
     */
    public static void showAddressSelectDialog(Boolean isForeignChecked, Boolean is2AddrVers, Context alertDialogContext, String addrFrom, String addrTo, Double diffPrice, StringCallback onAddressClick, StringCallback onStationClick) {

        androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(alertDialogContext);
        final androidx.appcompat.app.AlertDialog standartDialog = builderSingle.create();

        View view = LayoutInflater.from(alertDialogContext).inflate(R.layout.dialog_select_address, null);
        standartDialog.setView(view);

        ConstraintLayout firstLayout = view.findViewById(R.id.firstLayoutDSA);
        ConstraintLayout secondLayout = view.findViewById(R.id.secondLayoutDSA);

        TextView addressFrom = view.findViewById(R.id.addressFromValue);
        TextView collectionPointValueTxt = view.findViewById(R.id.collectionPointValue);
        TextView secondTextView = view.findViewById(R.id.secondTextViewDSA);

        RadioButton firstRadioButton = view.findViewById(R.id.firstRadioButton);
        RadioButton secondRadioButton = view.findViewById(R.id.secondRadioButton);

        // The row listeners and the radio button listeners do the same thing, so either tap target
        // gives the same result.
        firstLayout.setOnClickListener(v -> {
            firstRadioButton.setChecked(true);
            secondRadioButton.setChecked(false);
            if (onAddressClick != null) {
                onAddressClick.onResult("checkedAction1");
            }
            standartDialog.dismiss();
        });

        secondLayout.setOnClickListener(v -> {
            firstRadioButton.setChecked(false);
            secondRadioButton.setChecked(true);
            if (onStationClick != null) {
                onStationClick.onResult("checkedAction2");
            }
            standartDialog.dismiss();
        });

        firstRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstRadioButton.setChecked(true);
                secondRadioButton.setChecked(false);
                if (onAddressClick != null) {
                    onAddressClick.onResult("checkedAction1");
                }
                standartDialog.dismiss();
            }
        });

        secondRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstRadioButton.setChecked(false);
                secondRadioButton.setChecked(true);
                if (onStationClick != null) {
                    onStationClick.onResult("checkedAction2");
                }
                standartDialog.dismiss();
            }
        });

        // isForeignChecked and is2AddrVers are unboxed here, so they must not be null.
        if (isForeignChecked) {
            // With the collection point offered, is2AddrVers preselects the second row; otherwise
            // the first row is preselected.
            if (is2AddrVers) {
                firstRadioButton.setChecked(false);
                secondRadioButton.setChecked(true);
            } else {
                firstRadioButton.setChecked(true);
                secondRadioButton.setChecked(false);
            }
            secondLayout.setVisibility(View.VISIBLE);
            secondTextView.setVisibility(View.VISIBLE);
            // A non-empty addrTo shows the collection point line with the saving. An empty one
            // hides that line but keeps the second row visible.
            if (addrTo.length() > 0) {
                collectionPointValueTxt.setVisibility(View.VISIBLE);
                // Example: a diffPrice of 1499.6 rounds to 1500, which the ru-RU format prints
                // with that locale's grouping separator between 1 and 500 before it goes into the
                // tenge template.
                int roundedDiff = (int) Math.round(diffPrice);

                NumberFormat format = NumberFormat.getInstance(new Locale("ru", "RU"));

                // Locale.US governs only String.format; the number inside is already a string
                // formatted for ru-RU.
                String collectionText = addrTo + ", " + alertDialogContext.getString(R.string.cheaper_by) + " " + String.format(Locale.US, alertDialogContext.getString(R.string.tenge_icon_count_21), format.format(roundedDiff));
                collectionPointValueTxt.setText(collectionText);
            } else {
                collectionPointValueTxt.setVisibility(View.GONE);
            }
        } else {
            // Without the collection point, only the first row is shown and checked, and addrTo
            // and diffPrice are not read.
            firstRadioButton.setChecked(true);
            collectionPointValueTxt.setVisibility(View.GONE);
            secondLayout.setVisibility(View.GONE);
            secondTextView.setVisibility(View.GONE);
        }
        addressFrom.setText(addrFrom);

        standartDialog.show();
    }

    /**
     * Like showLinkifiedAlertWithResult, but the close view runs a no-argument callback. The OK
     * button only dismisses.
     */
    public static void showLinkifiedAlert(int layoutId, String urgentOkLayoutText, String closeLayoutText, String text, ActionCallback onCloseAction, Context alertDialogContext) {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(alertDialogContext).create();
        View view = LayoutInflater.from(alertDialogContext).inflate(layoutId, null);

        alertDialog.setView(view);

        Button urgentOkBtn = view.findViewById(R.id.urgentOk);

        if (urgentOkBtn != null) {
            urgentOkBtn.setOnClickListener(v -> {
                alertDialog.dismiss();
            });
            urgentOkBtn.setText(urgentOkLayoutText);
        }

        LinearLayout closeLayout = view.findViewById(R.id.close);
        closeLayout.setOnClickListener(v -> {
            if (onCloseAction != null) {
                onCloseAction.onAction();
            }
            alertDialog.dismiss();
        });

        if (closeLayoutText != null) {
            TextView closeTextView = view.findViewById(R.id.closeText);
            closeTextView.setText(closeLayoutText);
        }

        TextView textView = view.findViewById(R.id.textView);
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(withLinks(Html.fromHtml(textView.getText().toString()), Linkify.ALL));
        alertDialog.show();
    }

    /**
     * Plain-text two-button dialog. Close runs onSecondaryClickAction and urgentOk runs
     * onPrimaryClickAction, and each then dismisses. A null text keeps the layout's own, and the
     * text views must exist whenever their text is given.
     */
    public static void showTwoButtonDialog(int layoutId,
                                           String closeText,
                                           String primaryButton,
                                           String messageText,
                                           ActionCallback onPrimaryClickAction,
                                           ActionCallback onSecondaryClickAction,
                                           Context context) {
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setView(view);

        View closeButton = view.findViewById(R.id.close);
        Button mainButton = view.findViewById(R.id.urgentOk);
        TextView closeTextView = view.findViewById(R.id.closeText);
        TextView messageView = view.findViewById(R.id.textView);

        if (primaryButton != null) {
            mainButton.setText(primaryButton);
        }
        if (closeText != null) {
            closeTextView.setText(closeText);
        }
        if (messageText != null) {
            messageView.setText(messageText);
        }
        // The close view is optional; without it, the primary button is the only in-dialog way
        // out.
        if (closeButton != null) {
            closeButton.setOnClickListener(view1 -> {
                if (onSecondaryClickAction != null) {
                    onSecondaryClickAction.onAction();
                }
                dialog.dismiss();
            });
        }

        mainButton.setOnClickListener(view1 -> {
            if (onPrimaryClickAction != null) {
                onPrimaryClickAction.onAction();
            }
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Non-payment report dialog. The typed details are sent with value to reportNotPaid, and the
     * reply's text, if any, is shown by ResponseMessageCallback. A value of -1 closes the dialog
     * without sending anything.
     */
    public static void showNotPaidDialog(Integer value, Context dialogContext) {
        androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(dialogContext);
        final androidx.appcompat.app.AlertDialog notPayedDialog = builderSingle.create();

        View view = LayoutInflater.from(dialogContext).inflate(R.layout.passenger_not_payed_dialog, null);
        notPayedDialog.setView(view);

        EditText editText = view.findViewById(R.id.editText);

        Button sendButton = view.findViewById(R.id.sendButton);
        LinearLayout closeBtn = view.findViewById(R.id.close);

        sendButton.setOnClickListener(v -> {
            // Input that is a zero, such as "0" or "00", is rejected like empty input and keeps
            // the dialog open.
            if (editText.getText().toString().isEmpty() || editText.getText().toString().matches("[+-]?0+")) {
                ToastUtils.showToast("Пожалуйста, заполните детали случившегося");
            } else {
                // The keyboard is hidden and focus cleared before the request, so the dialog
                // closes without leaving the keyboard up.
                InputMethodManager imm = (InputMethodManager) dialogContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();

                // -1 skips the request. value must not be null, because this comparison unboxes
                // it.
                if (value != -1) {
                    // A new session and client are built for each send.
                    CompanionOrderApi.ApiSession apiSession = new CompanionOrderApi.ApiSession();
                    ApiService apiService = ApiClientProvider.getClient(ServerUrls.baseUrl, apiSession)
                            .create(ApiService.class);

                    // The request runs in the background, and the dialog closes right away without
                    // waiting for the reply.
                    apiService.reportNotPaid(value, editText.getText().toString())
                            .enqueue(new ResponseMessageCallback());
                }

                // The isShowing check avoids dismissing a dialog that has already closed.
                if (notPayedDialog.isShowing()) {
                    notPayedDialog.dismiss();
                }
            }

        });

        // Closing sends nothing and only hides the keyboard before dismissing.
        closeBtn.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) dialogContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            if (notPayedDialog.isShowing()) {
                notPayedDialog.dismiss();
            }
        });

        notPayedDialog.show();
    }

    /**
     * HTML alert with 15sp message text. The single button under the id close runs
     * onPrimaryClickAction, and a link tap opens WebViewActivity and dismisses.
     */
    public static void showLargeTextAlert(int layoutId, String primaryButtonText, String message, ActionCallback onPrimaryClickAction, Context context) {
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setView(view);

        Button closeButton = view.findViewById(R.id.close);

        if (closeButton != null) {
            closeButton.setOnClickListener(view1 -> {
                if (onPrimaryClickAction != null) {
                    onPrimaryClickAction.onAction();
                }
                dialog.dismiss();
            });
            closeButton.setText(primaryButtonText);
        }

        TextView textView = view.findViewById(R.id.textView);
        // Scaled sp units follow the user's font size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setLinkedHtmlText(textView, message, dialog, true);

        dialog.show();
    }

    /**
     * Two-action HTML alert: urgentOk only dismisses, and the close view runs
     * onSecondaryClickAction. Showing is guarded and its exceptions are reported, as in
     * showDismissableAlert.
     */
    public static void showHtmlAlert(int layoutId, String primaryButtonText, String secondaryButtonText, String message, ActionCallback onSecondaryClickAction, Context context) {
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setView(view);

        Button primaryButton = view.findViewById(R.id.urgentOk);
        if (primaryButton != null) {
            primaryButton.setOnClickListener(view1 -> dialog.dismiss());
            primaryButton.setText(primaryButtonText);
        }

        LinearLayout secondaryLayout = view.findViewById(R.id.close);
        secondaryLayout.setOnClickListener(view1 -> {
            if (onSecondaryClickAction != null) {
                onSecondaryClickAction.onAction();
            }
            dialog.dismiss();
        });
        if (secondaryButtonText != null) {
            TextView secondaryTextView = view.findViewById(R.id.closeText);
            secondaryTextView.setText(secondaryButtonText);
        }

        TextView textView = view.findViewById(R.id.textView);
        setLinkedHtmlText(textView, message, dialog, true);

        // show is skipped if the dialog is already showing, and any exception from it goes to
        // ErrorReporter.
        if (context != null && !dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception exception) {
                ErrorReporter.reportError(exception);
            }

        }
    }

    /**
     * Plain-text alert. The message is set as given, so HTML tags are not rendered and no links
     * are made.
     */
    public static void showSimpleAlert(int layoutId, String buttonLabel, String message, ActionCallback onButtonAction, Context context) {
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setView(view);

        Button actionButton = view.findViewById(R.id.close);
        if (actionButton != null) {
            actionButton.setOnClickListener(view1 -> {
                if (onButtonAction != null) {
                    onButtonAction.onAction();
                }
                dialog.dismiss();
            });
            actionButton.setText(buttonLabel);
        }

        TextView messageView = view.findViewById(R.id.textView);
        messageView.setText(message);

        dialog.show();
    }

    /**
     * Titled HTML alert on alert_dialog_with_title. primaryText fills the title, secondaryText
     * labels the button under the id close, and that button runs onPrimaryClickAction.
     */
    public static void showTitledAlert(String secondaryText, String message, String primaryText, ActionCallback onPrimaryClickAction, Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_with_title, null);
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
        dialog.setView(dialogView);

        Button okButton = dialogView.findViewById(R.id.close);
        if (okButton != null) {
            okButton.setOnClickListener(view -> {
                if (onPrimaryClickAction != null) {
                    onPrimaryClickAction.onAction();
                }
                dialog.dismiss();
            });
            okButton.setText(secondaryText);
        }

        TextView titleTextView = dialogView.findViewById(R.id.titleTextView);
        titleTextView.setText(primaryText);

        TextView textTextView = dialogView.findViewById(R.id.textTextView);
        // A link tap opens WebViewActivity and dismisses, the same as pressing the button but
        // without its callback.
        setLinkedHtmlText(textTextView, message, dialog, true);
        dialog.show();
    }

    // Renders the HTML text and makes every link open in WebViewActivity instead of the browser.
    private static void setLinkedHtmlText(TextView textView, String htmlText, android.app.AlertDialog dialog, boolean dismissAfterClick) {
        Spanned spanned = Html.fromHtml(htmlText);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // The spans are collected into an array first, so removing each one inside the loop does
        // not disturb the iteration.
        URLSpan[] spans = builder.getSpans(0, spanned.length(), URLSpan.class);

        for (URLSpan span : spans) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            // The original range and flags are reused, so the new spans cover exactly the anchor
            // text.
            int flags = builder.getSpanFlags(span);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // The intent is built with the dialog's context but started from the tapped
                    // view's context.
                    Intent intent = new Intent(dialog.getContext(), WebViewActivity.class);
                    intent.putExtra("title", "Пример");
                    // Closing curly quote characters in the URL become spaces before it is passed
                    // as the url extra.
                    intent.putExtra("url", span.getURL().replace('”', ' '));
                    widget.getContext().startActivity(intent);
                    if (dismissAfterClick) {
                        dialog.dismiss();
                    }
                }
            };

            // Blue colouring replaces the link styling that the removed URLSpan would have
            // supplied.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);

            builder.setSpan(clickableSpan, start, end, flags);
            builder.setSpan(colorSpan, start, end, flags);
            // Removing the URLSpan stops LinkMovementMethod from also opening the link the default
            // way, so a tap runs only the ClickableSpan.
            builder.removeSpan(span);
        }

        textView.setText(builder);
        // Without LinkMovementMethod, the ClickableSpans would be drawn but would not react to
        // taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Fragment form of the plain alert. Arguments must be set and hold the text under the MESSAGE
     * key, which fills textView; the close button cancels the dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.standart_alert_dialog, null);
        Bundle args = getArguments();
        TextView textView = view.findViewById(R.id.textView);
        textView.setText(args.getString("MESSAGE"));
        Button button = view.findViewById(R.id.close);
        button.setOnClickListener(v -> cancelDialog(v));
        builder.setView(view);
        return builder.create();
    }

    /**
     * cancel, unlike dismiss, also reports a cancellation, which the DialogFragment receives in
     * onCancel.
     */
    private void cancelDialog(View v) {
        getDialog().cancel();
    }
}
