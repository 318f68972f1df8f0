/*
 * Builds and shows a popup from a layout resource with a message parsed as HTML, an optional icon,
 * an optional pre-filled edit field, an optional underlined link, and OK and close controls.
 * Builder collects the settings, defaulting to the application context and the localized OK label,
 * and build() passes them to the private constructor, which creates the AlertDialog only when a
 * context exists. Each show() call inflates a fresh view, wires it by fixed view ids, and
 * dismisses a dialog that is already showing. It then shows the dialog only for an Activity
 * context that is not finishing. The OK button runs the builder's close listener, and the close
 * view hands the edited text to the input listener.
 */
package kz.valtavan.aparupassenger.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ServerUrls;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kotlin.text.StringsKt;

public final class MessageDialog {
    private final int layoutId;
    private final String okText;
    private final String closeText;
    private final String message;
    private final Function1<String, Unit> inputListener;
    private final Context context;
    private final String errorText;
    /**
     * Null means the layout's own image is left unchanged.
     */
    private final Integer iconRes;
    private final String linkText;
    /**
     * Comes from Builder.setCloseListener but is run by the OK button, not the close view.
     */
    private final Function0<Unit> dismissCallback;
    /**
     * Stays null when no context was given, and show() then skips all view wiring and display.
     */
    private AlertDialog dialog;

    @SuppressWarnings("unchecked")
    private MessageDialog(int layoutId, String okText, String closeText, String message,
            Function1<? super String, Unit> inputListener, Context context, String errorText, Integer iconRes,
            String linkText, Function0<Unit> dismissCallback) {
        this.layoutId = layoutId;
        this.okText = okText;
        this.closeText = closeText;
        this.message = message;
        // A listener typed for any supertype of String accepts a String, so viewing it as
        // Function1<String, Unit> only narrows what it is given; generics are erased, so nothing
        // is checked at runtime.
        this.inputListener = (Function1<String, Unit>) inputListener;
        this.context = context;
        this.errorText = errorText;
        this.iconRes = iconRes;
        this.linkText = linkText;
        this.dismissCallback = dismissCallback;
        if (context != null) {
            dialog = new AlertDialog.Builder(context).create();
        }
    }

    private MessageDialog(Builder builder) {
        this(builder.getLayoutId(), builder.getOkText(), builder.getCloseText(), builder.getMessage(),
                builder.getInputListener(), builder.getContext(), builder.getErrorText(), builder.getIconRes(),
                builder.getLinkText(), builder.getCloseListener());
    }

    // OK button: runs the callback, then closes the dialog
    private static void onOkClick(MessageDialog messageDialog, View view) {
        Function0<Unit> callback = messageDialog.dismissCallback;
        if (callback != null) {
            callback.invoke();
        }
        // Not null-checked because this handler is attached only inside show()'s dialog != null
        // branch, and the field is never reassigned.
        Dialog dialog = messageDialog.dialog;
        dialog.dismiss();
    }

    // Close button: passes the trimmed input (or null when empty) to the listener
    private static void onCloseClick(MessageDialog messageDialog, EditText errorEditText, View view) {
        Function1<String, Unit> listener = messageDialog.inputListener;
        if (listener != null) {
            // Worked example: "  abc  " reaches the listener as "abc", while "   " trims to "" and
            // the listener gets null. A layout without errorEditText also yields "" and so null.
            String input = StringsKt.trim((CharSequence) String.valueOf(errorEditText != null ? errorEditText.getText() : "")).toString();
            if (input.length() > 0) {
                listener.invoke(input);
            } else {
                listener.invoke(null);
            }
        }
        Dialog dialog = messageDialog.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void onLinkClick(MessageDialog messageDialog, View view) {
        // Opens a fixed page path under ServerUrls.baseUrl in whichever app handles ACTION_VIEW.
        // show() only displays the dialog for an Activity context, so this startActivity runs from
        // an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerUrls.baseUrl + "/Page/details/1157"));
        messageDialog.context.startActivity(intent);
    }

    public final void show() {
        // A new view is inflated on every call, so texts and listeners set below always apply to
        // the view being shown. The null root means the layout root's own layout params are not
        // applied.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        AlertDialog dialog = this.dialog;
        if (dialog != null) {
            if (dialog != null) {
                dialog.setView(view);
            }
            EditText errorEditText = view.findViewById(R.id.errorEditText);
            String errorText = this.errorText;
            if (errorText != null && errorEditText != null) {
                errorEditText.setVisibility(View.VISIBLE);
                // append adds errorText after any text the layout already holds instead of
                // replacing it. SRC_IN then tints the field's background drawable to the gray
                // colour.
                errorEditText.append(this.errorText);
                errorEditText.getBackground()
                        .setColorFilter(context.getResources().getColor(R.color.new_gray_button), PorterDuff.Mode.SRC_IN);
            }
            // Optional views are null-checked because a layout may lack these ids.
            Button okButton = view.findViewById(R.id.urgentOk);
            if (okButton != null) {
                MessageDialog messageDialog = this;
                okButton.setOnClickListener(v -> onOkClick(messageDialog, v));
            }
            if (okButton != null) {
                okButton.setText(okText);
            }
            if (closeText != null) {
                TextView closeTextView = view.findViewById(R.id.closeText);
                if (closeTextView != null) {
                    closeTextView.setText(closeText);
                }
            }
            // The close control must be a LinearLayout, or this cast throws ClassCastException.
            View closeView = (LinearLayout) view.findViewById(R.id.close);
            if (closeView != null) {
                MessageDialog messageDialog = this;
                closeView.setOnClickListener(v -> onCloseClick(messageDialog, errorEditText, v));
            }
            String message = this.message;
            TextView messageView = view.findViewById(R.id.textView);
            // Not null-checked, so every layout passed to setLayoutId must contain R.id.textView.
            // A null message shows as empty text.
            messageView.setText(message);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            // The plain text set above is read back, parsed as HTML, and passed through
            // DialogHelper.withLinks with Linkify.ALL. The LinkMovementMethod set first lets link
            // spans in the result react to taps, so "<b>Hi</b>" renders as a bold "Hi".
            messageView.setText(DialogHelper.withLinks(Html.fromHtml(messageView.getText().toString()), Linkify.ALL));
            Integer iconRes = this.iconRes;
            if (iconRes != null) {
                int intValue = iconRes.intValue();
                ((ImageView) view.findViewById(R.id.imageAlert)).setImageResource(intValue);
            }
            String linkText = this.linkText;
            if (linkText != null) {
                TextView linkView = view.findViewById(R.id.textView2);
                if (linkView != null) {
                    linkView.setVisibility(View.VISIBLE);
                    linkView.setText(linkText);
                    // OR-ing keeps the view's existing paint flags and adds underlining.
                    linkView.setPaintFlags(linkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    linkView.setTextColor(context.getResources().getColor(R.color.blue));
                    MessageDialog messageDialog = this;
                    linkView.setOnClickListener(v -> onLinkClick(messageDialog, v));
                }
            }
            Dialog current = this.dialog;
            // A dialog that is already up is dismissed first, so the newly inflated view replaces
            // it on the next show.
            if (current != null && current.isShowing()) {
                Dialog shown = this.dialog;
                if (shown != null) {
                    shown.dismiss();
                }
            }
            // The Builder's default context is the application context, which is not an Activity,
            // so callers must call setContext with an Activity or nothing appears.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                Dialog toShow = this.dialog;
                if (toShow != null) {
                    toShow.show();
                }
            }
        }
    }

    /**
     * Every setter returns this for chaining. Unset fields stay null, and null means the matching
     * part of the dialog is left as the layout defines it.
     */
    public static final class Builder {
        /**
         * Defaults to 0, which is not a valid layout resource, so setLayoutId is needed before
         * show().
         */
        private int layoutId;
        private String closeText;
        private String message;
        private Function1<? super String, Unit> inputListener;
        private String errorText;
        private Integer iconRes;
        private String linkText;
        private Function0<Unit> closeListener;
        private String okText;
        private Context context;

        public Builder() {
            // Both defaults read the application-wide context, so the OK label follows that
            // context's resources.
            okText = ValtavanApplication.getContext().getString(R.string.ok);
            context = ValtavanApplication.getContext();
        }

        public final Builder setOkText(String okText) {
            this.okText = okText;
            return this;
        }

        public final Builder setCloseText(String closeText) {
            this.closeText = closeText;
            return this;
        }

        public final Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public final Builder setInputListener(Function1<? super String, Unit> inputListener) {
            this.inputListener = inputListener;
            return this;
        }

        public final Builder setLinkText(String linkText) {
            this.linkText = linkText;
            return this;
        }

        /**
         * This listener runs when OK is pressed, before the dialog is dismissed.
         */
        public final Builder setCloseListener(Function0<Unit> closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public final MessageDialog build() {
            return new MessageDialog(this);
        }

        public final String getOkText() {
            return okText;
        }

        public final Function0<Unit> getCloseListener() {
            return closeListener;
        }

        public final String getCloseText() {
            return closeText;
        }

        public final Context getContext() {
            return context;
        }

        public final String getErrorText() {
            return errorText;
        }

        public final Integer getIconRes() {
            return iconRes;
        }

        public final int getLayoutId() {
            return layoutId;
        }

        @SuppressWarnings("unchecked")
        public final Function1<String, Unit> getInputListener() {
            return (Function1<String, Unit>) inputListener;
        }

        public final String getMessage() {
            return message;
        }

        public final String getLinkText() {
            return linkText;
        }

        /**
         * Boxed into an Integer so that "never set" stays null and shows no icon change.
         */
        public final Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public final Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public final Builder setMessage(String message) {
            this.message = message;
            return this;
        }
    }
}
