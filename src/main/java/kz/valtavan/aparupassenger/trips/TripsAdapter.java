/*
 * Shows the user's order history as list rows and gives each row an action dialog. getView turns
 * each OrderHistory into a row with its creation time, status, payment icon, price and an inner
 * list of addresses. When the last row is bound and the activity has not loaded everything, it
 * asks TripsActivity for the next page. Tapping a row or one of its addresses opens
 * showPriceDialog. That dialog offers payment, route map, rating, a forgotten-item report, hiding,
 * blacklisting the driver and repeating the route. Network actions go through the Retrofit
 * ApiService built in the constructor, and results go back to TripsActivity through PriceCallback,
 * RouteCallback and hideOrder.
 */
package kz.valtavan.aparupassenger.trips;

import api.ApiClientProvider;
import api.ApiService;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.device.ResultCodes;
import app.device.FeedHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.map.MapRouteActivity2;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.OrderHistory;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.Wp;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.CustomProgressDialog;
import kz.valtavan.aparupassenger.utils.DialogHelper;
import kz.valtavan.aparupassenger.utils.DialogHelper.StringCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ToastUtils;

import decoration.TripItemDecoration;
import com.google.gson.internal.LinkedTreeMap;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

/**
 * getCount and getItem are overridden to read the orders field, so rows come from that list
 * whatever the superclass holds in its own storage.
 */
public class TripsAdapter extends ArrayAdapter<OrderHistory> {

    /**
     * Kept in a field so the success callback of sendForgetThings can close the forgotten-item
     * dialog after the server answers.
     */
    AlertDialog phoneDialog;
    /**
     * Holds the row view built by the latest getView call. The TripViewHolder constructor and
     * onHideOrderClick both read it, so it must be assigned before a holder is built.
     */
    View currentView = null;
    public LayoutInflater inflater = null;
    /**
     * The order being bound in the latest getView call. buildAddressList and formatCreatedOn work
     * from it.
     */
    private OrderHistory currentOrder;
    private TripsActivity tripsActivity;
    /**
     * formattedDate and lastParsedDate are scratch fields that formatCreatedOn overwrites on each
     * call.
     */
    private String formattedDate;
    private SimpleDateFormat dateFormat;
    private Date lastParsedDate;
    /**
     * currentCalendar is set only in the constructor, so "today" in formatCreatedOn means the day
     * the adapter was created, not the day a row is drawn.
     */
    private Calendar currentCalendar, orderCalendar;
    private PreferenceStore prefs;
    /**
     * Parsed with the default locale and time zone, and the text carries no zone part.
     */
    private String datePattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private ArrayList<OrderHistory> orders = new ArrayList<OrderHistory>();
    /**
     * Read from PreferenceStore in the constructor and trimmed when not null.
     */
    private String sessionId = null, atForm = null,
            userAgent = "";
    private FragmentActivity activityContext;
    private ServerUrls serverUrls = new ServerUrls();
    private Drawable cashIcon;
    Button backRouteButton;
    private LinearLayout cashlessLayout, onMapLayout, rateDriverLayout,
            forgetLayout, hideOrderLayout, addToBlackList, repeatRouteLayout;
    private Retrofit retrofit;
    ApiService apiService;
    /**
     * Both callbacks are assigned the TripsActivity passed to the constructor, so that activity
     * must implement both interfaces.
     */
    private PriceCallback priceCallback;
    private RouteCallback routeCallback;
    /**
     * Replaced on every showPriceDialog call. The dialog's click handlers dismiss it through this
     * field, so they always act on the most recently opened action dialog.
     */
    private AlertDialog priceDialog = null;
    private Gson gson;
    private ServerUrls spareServerUrls = new ServerUrls();
    /**
     * Holder of the row bound last. getView overwrites it on each call.
     */
    private TripViewHolder holder;
    private TripAddressAdapter.OnAddressClickListener itemClickListener;

    /**
     * textViewResourceId only reaches the superclass, because getView inflates my_trips_item
     * itself. orderList is kept by reference, not copied. ServerUrls.baseUrl is read once here to
     * build the Retrofit client used by every request in this adapter.
     */
    public TripsAdapter(FragmentActivity context, int textViewResourceId,
                        TripsActivity activity, ArrayList<OrderHistory> orderList) {
        super(context, textViewResourceId);
        gson = new Gson();
        cashIcon = getContext().getResources().getDrawable(
                R.drawable.ic_vector_cash_card);
        prefs = new PreferenceStore(context);
        sessionId = prefs
                .getSessionId();
        userAgent = prefs.getUserAgent();
        atForm = prefs.getAtForm();
        // A null session id or form value stays null, and only present values are trimmed.
        if (sessionId != null) {
            sessionId = sessionId.trim();
        }
        if (atForm != null) {
            atForm = atForm.trim();
        }
        activityContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateFormat = new SimpleDateFormat(datePattern);
        tripsActivity = activity;
        orderCalendar = Calendar.getInstance();
        currentCalendar = Calendar.getInstance();

        orders = orderList;
        priceCallback = activity;
        routeCallback = activity;

        CompanionOrderApi.CustomOkHttpClient client = new CompanionOrderApi.CustomOkHttpClient();
        retrofit = ApiClientProvider.getClient(ServerUrls.baseUrl, client);
        apiService = retrofit.create(ApiService.class);

    }

    /**
     * clear() empties the ArrayAdapter's own storage. The new list is then taken by reference, and
     * notifyDataSetChanged redraws rows whose count now comes from it.
     */
    public void replaceOrders(ArrayList<OrderHistory> orderList) {
        clear();
        this.orders = orderList;
        notifyDataSetChanged();
    }

    /**
     * Called after a successful payment with the order id and the amount returned in the server's
     * sum_amount.
     */
    public interface PriceCallback {
        void onPriceConfirmed(Integer id, Double price);
    }

    /**
     * startRouteEdit passes the raw waypoint JSON, the whole order serialized to JSON in the
     * routeId slot, and the tariff and sub-tariff ids.
     */
    interface RouteCallback {
        void onRouteSelected(String orderStops, String routeId, Integer tariff, Integer subTariff);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    /**
     * Reads the orders list directly, so a position outside it throws IndexOutOfBoundsException.
     */
    @Override
    public OrderHistory getItem(int position) {
        return orders.get(position);
    }

    /**
     * Opens a non-cancelable progress dialog and posts the payment with the amount widened to
     * double, the order id as an int, the fixed source name "OrderHistory" and the payQiwiOnly
     * flag. In this code the flag is "pass" for the first attempt and "yes" for the retry after
     * the server reports a repeat payment. order.getId() must not be null, because intValue is
     * called on it.
     */
    public void payOrder(float priceAmount, OrderHistory order, String payQiwiOnly) {
        CustomProgressDialog progressDialog = showProgressDialog(false, "", getContext().getString(R.string.please_wait));
        apiService.payForOrder((double) priceAmount, order.getId().intValue(), "OrderHistory", payQiwiOnly).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                ToastUtils.showToast("Ошибка оплаты");
                ServerUrls.switchServer();
                // Any exception thrown while dismissing is reported through ErrorReporter rather
                // than passed on, so the failure toast is still the only visible effect.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        ErrorReporter.reportError(ex);
                    }
                }
            }

            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // The progress dialog is closed before the response is checked, so it goes away
                // for every outcome, including non-200 codes.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        ErrorReporter.reportError(ex);
                    }
                }
                // A non-200 code or an empty body ends here without a message once the dialog has
                // closed.
                if (response != null && response.code() == 200) {
                    ResponseModel responseModel = response.body();
                    if (responseModel == null) return;
                    // code is compared with equals on the field itself, so a response without a
                    // code throws NullPointerException here.
                    if (responseModel.code.equals("SUCCESS")) {
                        ToastUtils.showToast("Успешно оплачено");
                        priceCallback.onPriceConfirmed(order.getId(), responseModel.getSum_amount());
                    } else if (responseModel.code.equals("ERROR_REPEAT_PAY")) {
                        // The callback given to the dialog ignores its text result and sends the
                        // same amount again with the flag "yes".
                        StringCallback callback = result -> {
                            retryPayment(priceAmount, order, result);

                        };
                        DialogHelper.showLinkifiedAlertWithResult(
                                R.layout.twobutton_alert_dialog,
                                activityContext.getString(R.string.no),
                                activityContext.getString(R.string.yes),
                                responseModel.text,
                                callback,
                                activityContext
                        );
                    } else {
                        ToastUtils.showToast(responseModel.getText());
                    }
                }
            }

            // Calls payOrder again, which opens a new progress dialog and can reach the same
            // repeat-payment branch once more.
            private void retryPayment(float priceAmount, OrderHistory order, String result) {
                payOrder(priceAmount, order, "yes");
            }
        });
    }

    /**
     * The dialog is shown before it is returned, and the caller is responsible for dismissing it.
     */
    public CustomProgressDialog showProgressDialog(boolean cancelable, String title, String text) {
        CustomProgressDialog progressDialog = new CustomProgressDialog(getContext(), text);
        progressDialog.setCancelable(cancelable);
        progressDialog.setTitle(title);
        progressDialog.setMessage(text);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Builds a fresh action dialog for one order on every call. Option visibility depends on the
     * driver name, the lost-item flag, the payment fields and the waypoint JSON. itemView is the
     * view the tap came from, and the map option inspects it.
     */
    public void showPriceDialog(View itemView, OrderHistory order) {
        priceDialog = new AlertDialog.Builder(activityContext).create();
        priceDialog.setCancelable(true);
        DecimalFormat format = new DecimalFormat("#.#");
        LayoutInflater inflater = LayoutInflater.from(activityContext);
        View content = inflater.inflate(R.layout.price_trips_alert_dialog, null);
        priceDialog.setView(content);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        priceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        cashlessLayout = (LinearLayout) content.findViewById(R.id.cashlessLayout);
        onMapLayout = (LinearLayout) content.findViewById(R.id.onMapLayout);
        rateDriverLayout = (LinearLayout) content.findViewById(R.id.rateDriverLayout);
        forgetLayout = (LinearLayout) content.findViewById(R.id.forgetLayout);
        Button closeBtn = (Button) content.findViewById(R.id.close);
        hideOrderLayout = (LinearLayout) content.findViewById(R.id.hideOrderLayout);
        addToBlackList = (LinearLayout) content.findViewById(R.id.addToBlackList);
        repeatRouteLayout = (LinearLayout) content.findViewById(R.id.repeatRouteLayout);
        // An empty driver name hides every driver-related option: rating, the forgotten-item
        // report and blacklisting.
        if (order.getDriver_name().equals("")) {
            rateDriverLayout.setVisibility(View.GONE);
            forgetLayout.setVisibility(View.GONE);
            addToBlackList.setVisibility(View.GONE);
        } else {
            // When there is a driver, the forgotten-item option stays only if the order is flagged
            // as a possible lost item.
            if (!order.getPossible_loss_thing()) {
                forgetLayout.setVisibility(View.GONE);
            }
        }
        // Qiwi cashless orders always get the pay option. Auction orders get it only with a
        // non-zero fee. Other orders get it for a non-null, non-zero full price and lose it for a
        // null one. Every other case keeps the layout's default visibility.
        if (order.getIscashless_qiwi()) {
            cashlessLayout.setVisibility(View.VISIBLE);
        } else {
            if (order.getIsauction()) {
                if (order.getFee() != null && order.getFee().doubleValue() != 0) {
                    cashlessLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (order.getQuanetro_fullprice() != null) {
                    if (order.getQuanetro_fullprice() != 0) {
                        cashlessLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    cashlessLayout.setVisibility(View.GONE);
                }
            }
        }

        // The repeat option depends on the waypoint JSON parsing into a non-empty list. A parse
        // error, or null or empty JSON, leaves the layout default. startRouteEdit later requires
        // at least two Wp entries, so a visible option can still end in the empty-route toast.
        if (order.getWp() != null && !order.getWp().isEmpty()) {
            try {
                TypeToken<List<FeedOrderModel.Endpoint>> token = new TypeToken<List<FeedOrderModel.Endpoint>>() {
                };
                List<FeedOrderModel.Endpoint> stations = gson.fromJson(order.getWp(), token.getType());
                if (stations != null && stations.size() > 0) {
                    repeatRouteLayout.setVisibility(View.VISIBLE);
                } else {
                    repeatRouteLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
        repeatRouteLayout.setOnClickListener(v -> {
            startRouteEdit(order, v);
        });
        cashlessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                StringCallback callback = result -> {
                    payEnteredSum(order, result);

                };
                // The ru-RU format groups thousands with a non-breaking space and uses a decimal
                // comma, which payEnteredSum strips out again. For example, 1234.5 is shown as "1
                // 234,5" and is read back as 1234.5.
                NumberFormat formatter = NumberFormat.getInstance(new Locale("ru", "RU"));
                // The suggested sum starts from the full price, or 0 when it is null. An auction
                // fee replaces it, a Qiwi prepayment is subtracted, and any negative result
                // becomes 0. For example, a full price of 2000 with qw_amount 1500 prefills 500,
                // and an auction fee of 800 with qw_amount 1000 prefills 0.
                double balanceAmount = order.getQuanetro_fullprice() == null ? 0 : order.getQuanetro_fullprice();
                if (order.getIsauction()) {
                    if (order.getFee() != null) {
                        balanceAmount = order.getFee();
                    }
                }
                if (order.getIscashless_qiwi()) {
                    balanceAmount -= order.getQw_amount();
                }
                if (balanceAmount <= 0) {
                    balanceAmount = 0;
                }
                // The field is prefilled with the formatted sum, and the callback receives
                // whatever text the user leaves in it.
                DialogHelper.showEditTextDialog(
                        R.layout.twobutton_alert_dialog,
                        getContext().getString(R.string.оплатить),
                        getContext().getString(R.string.close),
                        getContext().getString(R.string.enter_payment_sum),
                        callback,
                        getContext(),
                        String.valueOf(formatter.format(balanceAmount))
                );

            }

            private void payEnteredSum(OrderHistory order, String result) {
                // Whitespace, including non-breaking grouping spaces, is removed and a decimal comma
                // becomes a point before parsing. Text that is still not a plain number makes
                // Float.valueOf throw NumberFormatException.
                float priceAmount = Float.valueOf(result.replaceAll("[\\s\\u00A0\\u202F]+", "").replace(',', '.'));
                payOrder(priceAmount, order, "pass");
            }
        });

        onMapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The row's price view is visible only after getView has set a price text, which
                // happens only for status 7. The visibility therefore decides between opening the
                // map and showing the no-routes dialog.
                TextView priceView = (TextView) itemView.findViewById(R.id.price);
                if (priceView.getVisibility() == View.VISIBLE)
                    openRouteMap(order.getId());
                else
                    showNoRoutesDialog();
                // The action dialog closes after either choice, so returning from the map or the
                // no-routes dialog does not show it again.
                if (priceDialog.isShowing()) {
                    priceDialog.dismiss();
                }
            }
        });
        rateDriverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openEvaluate(order.getId());
            }
        });
        forgetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showForgetThingsDialog(order.getId());
            }
        });
        hideOrderLayout.setOnClickListener(v -> onHideOrderClick(order, v));
        addToBlackList.setOnClickListener(v -> onBlackListClick(order, v));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                priceDialog.dismiss();
            }
        });
        priceDialog.show();
    }

    /**
     * Needs waypoint JSON that parses into at least two Wp stops. A parse failure is reported and
     * treated as having no route. On success, the driver preference is set to false before the raw
     * waypoints, the whole order as JSON and the tariff ids go to RouteCallback.
     */
    private void startRouteEdit(OrderHistory order, View v) {
        boolean hasRoute = false;
        if (order.getWp() != null && !order.getWp().equals("")) {
            hasRoute = true;
            try {
                TypeToken<List<Wp>> token = new TypeToken<List<Wp>>() {
                };
                List<Wp> stations = new Gson().fromJson(order.getWp(), token.getType());
                if (stations.size() < 2) {
                    hasRoute = false;
                }
            } catch (Exception e) {
                ErrorReporter.reportError(e, e);
                hasRoute = false;
            }
        }
        if (hasRoute) {
            prefs.setDriver(false);
            routeCallback.onRouteSelected(order.getWp(), gson.toJson(order), order.getTariff().getTariffId(), order.getTariff().getSub_tariff_id());

        } else {
            ToastUtils.showToast(activityContext.getString(R.string.client_route_is_empty));
        }
    }

    /**
     * Only opens the confirmation, and the hide itself waits for its positive button. currentView
     * is the row built last by getView. The action dialog is dismissed at once, whatever the user
     * answers.
     */
    private void onHideOrderClick(OrderHistory order, View v) {
        confirmHideOrder(order.getId());
        currentView.refreshDrawableState();
        priceDialog.dismiss();
    }

    /**
     * The dialog is built on the activity context because it needs a window, while its texts come
     * from the application context.
     */
    private void confirmHideOrder(int orderId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                activityContext);
        builder.setTitle(ValtavanApplication.getContext().getString(R.string.action_confirmation));
        builder.setMessage(ValtavanApplication.getContext().getString(R.string.really_want_hide_order));
        builder.setPositiveButton(ValtavanApplication.getContext().getResources().getString(R.string.yes), (dialogInterface, i) ->
                onHideConfirmed(orderId, dialogInterface, i)
        );
        builder.setNegativeButton(ValtavanApplication.getContext().getResources().getString(
                R.string.cancel1), (dialogInterface, i) -> {
            onCancelClick(dialogInterface, i);
        });
        builder.show();
    }

    private void onHideConfirmed(int orderId, DialogInterface dialogInterface, int i) {
        // Hiding is carried out by the activity's hideOrder.
        tripsActivity.hideOrder(orderId);
    }

    /**
     * Cancelling just closes the confirmation, so the order stays listed.
     */
    private static void onCancelClick(DialogInterface dialog, int i) {
        dialog.cancel();
    }

    /**
     * The action dialog is closed before the request, so the server's reply appears in its own
     * message dialog from addDriverToBlackList.
     */
    private void onBlackListClick(OrderHistory order, View v) {
        priceDialog.dismiss();
        addDriverToBlackList(order.getId());
    }

    /**
     * Tapping an empty field puts the digit 7 in the country-code slot. A field that already has
     * text is left unchanged.
     */
    private static void prefillPhoneCode(EditText phoneNumberEditText, View view) {
        if (phoneNumberEditText.getText().toString().isEmpty()) {
            phoneNumberEditText.setText("7");
        }
    }

    /**
     * The mask "+7 (___)___-__-__" fully filled is 17 characters, so the send button turns orange
     * only for a complete number. A click accepts 16 or more characters but then requires 11
     * digits after normalizePhone. For example, "+7 (701)123-45-67" becomes "87011234567", while a
     * number missing its last digit normalizes to 10 characters and only gets a toast.
     */
    private void showForgetThingsDialog(int orderId) {
        phoneDialog = new AlertDialog.Builder(getContext()).create();
        phoneDialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View content = inflater.inflate(R.layout.forget_things_alert_dialog, null);
        phoneDialog.setView(content);
        EditText phoneNumberEditText = (EditText) content.findViewById(R.id.phoneNumberEditText);
        Button closeBtn = (Button) content.findViewById(R.id.close);
        Button sendBtn = (Button) content.findViewById(R.id.sendButton);
        MaskImpl maskImpl = MaskImpl.createTerminated(new UnderscoreDigitSlotsParser().parseSlots("+7 (___)___-__-__"));
        maskImpl.setHideHardcodedHead(true);
        MaskFormatWatcher formatWatcher = new MaskFormatWatcher(maskImpl);
        formatWatcher.installOn(phoneNumberEditText);
        phoneNumberEditText.setOnClickListener(view -> prefillPhoneCode(phoneNumberEditText, view));
        phoneNumberEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button changes only its look at this point, and the click handler repeats
                // its own length check.
                if (s.length() > 16) {
                    sendBtn.setBackground(activityContext.getResources().getDrawable(R.drawable.rounded_button_orange));
                    sendBtn.setTextColor(activityContext.getResources().getColor(R.color.white));
                } else {
                    sendBtn.setBackground(activityContext.getResources().getDrawable(R.drawable.rounded_button_grey_empty));
                    sendBtn.setTextColor(activityContext.getResources().getColor(R.color.grey));
                }
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phoneNumberEditText.getText().toString().length() >= 16) {
                    String phoneNumber = normalizePhone(phoneNumberEditText.getText().toString());
                    if (!phoneNumber.isEmpty() && phoneNumber.length() == 11) {
                        sendForgetThings(orderId, phoneNumber);
                        hideKeyboard(view);
                    } else {
                        ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.enter_valid_number));
                    }
                } else {
                    ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.enter_valid_number));
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before dismissal, using the close button's window token.
                if (phoneDialog.isShowing()) {
                    hideKeyboard(view);
                    phoneDialog.dismiss();
                }
            }
        });
        phoneDialog.show();
    }

    // Keeps only digits and turns a leading "+7" into "8"
    private String normalizePhone(String phone) {
        // For example, "+7 (701)123-45-67" gives "87011234567". Text that does not start with 7
        // keeps its plus sign, so "8123" gives "+8123". An empty string gives "".
        return phone.length() > 0 ? ("+" + phone.replaceAll("\\D+", "")).replace("+7", "8") : "";
    }

    /**
     * A null id opens nothing. The activity is started from TripsActivity with request code 1, so
     * its result comes back to TripsActivity.
     */
    private void openEvaluate(Integer orderId) {
        if (orderId == null) return;
        Intent evaluateIntent = new Intent(tripsActivity, EvaluateTripsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("orderId", orderId);
        evaluateIntent.putExtras(bundle);
        tripsActivity.startActivityForResult(evaluateIntent, 1);
    }

    /**
     * The route map is opened from the activity context without expecting a result.
     */
    private void openRouteMap(Integer orderId) {
        Intent mapIntent = new Intent(activityContext, MapRouteActivity2.class);
        mapIntent.putExtra("orderId", orderId);
        activityContext.startActivity(mapIntent);
    }

    /**
     * A new my_trips_item view is inflated on every call rather than reusing convertView. The
     * holder is taken from that new view's tag when one is there, and is built new otherwise.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        currentView = convertView;
        currentOrder = getItem(position);
        cashIcon.setBounds(0, 2, 50, 35);
        int numberOfItems = getCount();
        // Binding the last position while TripsActivity has not loaded everything asks it for more
        // orders, with the last order's id as the paging key. For example, with 20 orders, binding
        // position 19 calls fetchOrders with the id of orders.get(19).
        if (position + 1 == numberOfItems && !tripsActivity.allLoaded) {
            tripsActivity.fetchOrders("" + currentOrder.getId());
        }
        // Built before the holder, because the TripViewHolder constructor feeds this list to the
        // address adapter.
        ArrayList<String> addressList = buildAddressList(currentOrder);

        currentView = inflater.inflate(R.layout.my_trips_item, null);
        if (convertView == null) {
            holder = new TripViewHolder(currentView, addressList, position, itemClickListener);
        } else {
            holder = (TripViewHolder) currentView.getTag();
            if (holder == null) {
                holder = new TripViewHolder(currentView, addressList, position, itemClickListener);
            }
        }

        holder.createdOnView = (TextView) currentView.findViewById(R.id.created_on);
        holder.priceView = (TextView) currentView.findViewById(R.id.price);
        holder.cardImage = (ImageView) currentView.findViewById(R.id.cardImage);
        holder.kaspiIcon = (ImageView) currentView.findViewById(R.id.kaspiIcon);
        holder.statusView = (TextView) currentView.findViewById(R.id.order_status);

        // The price view is tagged with the order id and the background layout with the whole
        // order.
        if (currentOrder.getId() != null && currentOrder != null) {
            holder.priceView.setTag(currentOrder.getId());
            holder.backgroundLayout.setTag(currentOrder);
        }


        currentView.setTag(holder);

        if (currentOrder.getCreatedon() != null) {
            holder.createdOnView.setText(formatCreatedOn(currentOrder.getCreatedon(), currentOrder.getOrderstatusid()));
        } else {
            holder.createdOnView.setText(R.string.not_specified);
        }

        // The status text takes no clicks or focus, so it does not capture taps or focus on the
        // row.
        holder.statusView.setClickable(false);
        holder.statusView.setFocusable(false);
        holder.statusView.setFocusableInTouchMode(false);

        // Only statuses 3, 7 and 8 set a text, and other ids keep the layout's default text. For
        // status 8 with a deletion reason "X", the text is the deleted string followed by "(X)".
        if (currentOrder.getOrderstatusid() == 3) {
            holder.statusView.setText(getContext().getResources().getText(R.string.на_исполнении).toString());
        } else if (currentOrder.getOrderstatusid() == 7) {
            holder.statusView.setText(getContext().getResources().getText(R.string.fulfilled).toString());
        } else if (currentOrder.getOrderstatusid() == 8) {
            if (currentOrder.getDel_reasonname() != null && !currentOrder.getDel_reasonname().isEmpty())
                holder.statusView.setText(getContext().getResources().getText(R.string.deleted) + "(" + currentOrder.getDel_reasonname() + ")");
            else holder.statusView.setText(getContext().getResources().getText(R.string.deleted));
        }

        // A non-empty payment method takes precedence. "kaspi_gold" shows the Kaspi icon, any
        // value containing "card" shows the card icon, and anything else hides both. Without a
        // method, the Qiwi cashless flag decides the card icon. When the flag is false, the Kaspi
        // icon keeps its layout default, and a null flag leaves both icons as they were.
        if (ResultCodes.companion.isNotEmpty(currentOrder.getPayment_method())) {
            if (currentOrder.getPayment_method().equals("kaspi_gold")) {
                holder.kaspiIcon.setVisibility(View.VISIBLE);
                holder.cardImage.setVisibility(View.GONE);
            }else if (currentOrder.getPayment_method().contains("card")){
                holder.cardImage.setVisibility(View.VISIBLE);
                holder.kaspiIcon.setVisibility(View.GONE);
            }else {
                holder.kaspiIcon.setVisibility(View.GONE);
                holder.cardImage.setVisibility(View.GONE);
            }
        }else if (currentOrder.getIscashless_qiwi() != null) {
            if (currentOrder.getIscashless_qiwi()) {
                holder.cardImage.setVisibility(View.VISIBLE);
                holder.kaspiIcon.setVisibility(View.GONE);
            } else {
                holder.cardImage.setVisibility(View.GONE);
            }
        }

        // A price is shown only for status 7. An auction order with a non-zero fee shows the fee
        // as is. Otherwise the quanetro full price is shown, cut to an int, and a positive
        // qw_amount replaces it. For example, a full price of 1500.7 with qw_amount 1200 shows
        // "1200" plus the tenge string.
        String price = "";
        if (currentOrder.getOrderstatusid() == 7) {
            if (currentOrder.getIsauction() && currentOrder.getFee() != null && currentOrder.getFee().doubleValue() != 0) {
                price = currentOrder
                        .getFee() + " " + activityContext.getString(R.string.tenge);
            } else {
                if (currentOrder.getQuanetro_fullprice() != null
                        && currentOrder.getQuanetro_fullprice().doubleValue() != 0) {
                    price = currentOrder
                            .getQuanetro_fullprice().intValue() + " " + activityContext.getString(R.string.tenge);
                }
                if (currentOrder.getQw_amount() != null && currentOrder.getQw_amount() > 0) {
                    price = currentOrder
                            .getQw_amount().intValue() + " " + activityContext.getString(R.string.tenge);
                }
            }
        }

        // With an empty price, the price view keeps its layout visibility. showPriceDialog reads
        // that visibility to decide whether a route map is offered.
        if (!price.equals("")) {
            holder.priceView.setText(price);
            holder.priceView.setVisibility(View.VISIBLE);
            holder.priceView.setClickable(false);
            holder.priceView.setFocusableInTouchMode(false);
            holder.priceView.setFocusable(false);

        }


        return currentView;
    }

    /**
     * Uses the waypoint list's str values when it parses into more than one stop. A list of zero
     * or one stop falls back to the way text split on " → ", keeping the start and the second
     * part. A null or empty wp makes Gson return null, so the result is an empty list and way is
     * not consulted. For example, "A → B → C" gives the start address and "B", and "C" is dropped.
     */
    private ArrayList<String> buildAddressList(OrderHistory currentOrder) {
        ArrayList<String> list = new ArrayList<>();
        List<Wp> splittedWay = null;
        try {
            TypeToken<List<Wp>> token = new TypeToken<List<Wp>>() {};
            // A parse error is reported and leaves splittedWay null, which produces an empty
            // address list.
            splittedWay = gson.fromJson(currentOrder.getWp(), token.getType());
        } catch (Exception e) {
            ErrorReporter.reportError(e, e);
        }
        if (splittedWay != null) {
            if (splittedWay.size() > 1) {
                for (int j = 0; j < splittedWay.size(); j++) {
                    list.add(splittedWay.get(j).getStr());
                }
            } else {
                list.clear();
                if (currentOrder.getWay() != null) {
                    String beginText;
                    String endText;
                    String[] wayRoute = currentOrder.getWay().split(" → ");
                    beginText = wayRoute[0];
                    if (beginText != null) {
                        try {
                            // For order types other than 6 and 7, the text up to the first comma
                            // and the following space is removed, so "City, Street 1" becomes
                            // "Street 1". With no comma, the whole text is kept. With a trailing
                            // comma, substring throws and no
                            // start address is added.
                            if (currentOrder.getOrdertypeid() != 6 && currentOrder.getOrdertypeid() != 7) {
                                list.add(wayRoute[0].indexOf(",") < 0 ? wayRoute[0] : wayRoute[0].substring(wayRoute[0].indexOf(",") + 2));
                            } else {
                                list.add(wayRoute[0]);
                            }
                        } catch (Exception e) {
                            wayRoute[0] = beginText;
                        }
                    } else {
                        list.add(activityContext.getResources().getString(R.string.not_specified));
                    }
                    // Only the second piece of the split is used as the end address. A way text
                    // without an arrow gives just the start address.
                    if (wayRoute.length > 1) {
                        if (wayRoute[1] != null) {
                            endText = wayRoute[1];
                            list.add(endText);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Gives "HH:mm " with a trailing space for an order from today, and "HH:mm dd.MM.yyyy" for any
     * other day. For example, 9:05 on another day with Calendar MONTH 2 and day 3 gives "09:05
     * 03.03." followed by the year. A parse failure prints the stack trace and returns "", so the
     * row shows empty text.
     */
    private String formatCreatedOn(String createdOn, int orderStatusId) {
        formattedDate = "";
        try {
            lastParsedDate = dateFormat.parse(createdOn);
            orderCalendar.setTime(lastParsedDate);
            int orderYear = orderCalendar.get(Calendar.YEAR);
            int orderMonth = orderCalendar.get(Calendar.MONTH);
            int orderDay = orderCalendar.get(Calendar.DAY_OF_MONTH);
            int orderHour = orderCalendar.get(Calendar.HOUR_OF_DAY);
            int orderMinute = orderCalendar.get(Calendar.MINUTE);
            // The order's date is compared with currentCalendar, which holds the moment the
            // adapter was constructed.
            if (currentCalendar.get(Calendar.DAY_OF_MONTH) != orderCalendar
                    .get(Calendar.DAY_OF_MONTH)
                    || currentCalendar.get(Calendar.MONTH) != orderCalendar
                    .get(Calendar.MONTH)
                    || currentCalendar.get(Calendar.YEAR) != orderCalendar
                    .get(Calendar.YEAR)) {
                // Calendar months are zero-based, hence the +1. padTwoDigits leaves a four-digit
                // year unchanged.
                formattedDate += padTwoDigits(orderDay) + "." + padTwoDigits(orderMonth + 1)
                        + "." + padTwoDigits(orderYear);
            }
            formattedDate = padTwoDigits(orderHour) + ":"
                    + padTwoDigits(orderMinute) + " " + formattedDate;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Values of 9 or less get a leading zero, so 7 becomes "07", while 12 stays "12".
     */
    private String padTwoDigits(int num) {
        if (num <= 9) {
            return ("0" + num);
        }
        return ("" + num);
    }

    /**
     * Shown when the row has no visible price. Its only button dismisses it, and the transparent
     * window lets the layout's own background show.
     */
    public void showNoRoutesDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(
                activityContext).create();
        dialog.setCancelable(true);


        DecimalFormat format = new DecimalFormat("#.#");

        LayoutInflater inflater = LayoutInflater.from(activityContext);
        View content = inflater.inflate(R.layout.no_routes_map, null);

        dialog.setView(content);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        backRouteButton = (Button) content.findViewById(R.id.back_route_btn);

        backRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows server text, such as the blacklist reply, in a dialog whose close button dismisses it.
     */
    public void showMessageDialog(String text) {
        final AlertDialog dialog = new AlertDialog.Builder(
                getContext()).create();
        dialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View content = inflater.inflate(R.layout.standart_alert_dialog, null);

        dialog.setView(content);

        TextView textTV = (TextView) content.findViewById(R.id.textView);
        textTV.setText(text);
        Button closeBtn = (Button) content.findViewById(R.id.close);
        closeBtn.setOnClickListener(view -> dismissDialog(dialog, view));
        dialog.show();
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * A null view is ignored. The keyboard is hidden for the view's window, and its focus is
     * cleared so the keyboard does not reopen on the same field.
     */
    public void hideKeyboard(View view) {

        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) activityContext.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    /**
     * On failure, ServerUrls is switched and the toast depends on whether FeedHelper reports a
     * network connection. The phone dialog stays open, so the user can send again. On a 200
     * response, the body must be a JSON object, which Gson delivers as a LinkedTreeMap for an
     * Object type. Its "text" value is toasted, and the phone dialog is closed.
     */
    private void sendForgetThings(int orderId, String phoneNumber) {
        apiService.sendForgottenThings(
                orderId,
                phoneNumber
        ).enqueue(new Callback<Object>() {
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                ServerUrls.switchServer();
                boolean netIsAvailable = FeedHelper.isNetworkAvailable(activityContext);
                if (!netIsAvailable) {
                    ToastUtils.showToast(activityContext.getString(R.string.check_internet_connection));
                } else {
                    ToastUtils.showToast(activityContext.getString(R.string.error_try_later));
                }

            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.code() == 200 && response.body() != null) {
                    LinkedTreeMap hash = (LinkedTreeMap) response.body();
                    ToastUtils.showToast(hash.get("text").toString());
                    if (phoneDialog != null && phoneDialog.isShowing()) phoneDialog.dismiss();
                }
            }
        });
    }

    /**
     * Follows the same response handling as sendForgetThings, except that a successful reply's
     * "text" appears in showMessageDialog and the server switch happens after the toast.
     */
    private void addDriverToBlackList(int orderId) {
        apiService.addDriverToBlackList(orderId)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        boolean netIsAvailable = FeedHelper.isNetworkAvailable(activityContext);
                        if (!netIsAvailable) {
                            ToastUtils.showToast(activityContext.getString(R.string.check_internet_connection));
                        } else {
                            ToastUtils.showToast(activityContext.getString(R.string.error_try_later));
                        }
                        ServerUrls.switchServer();
                    }

                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.code() == 200 && response.body() != null) {
                            LinkedTreeMap hash = (LinkedTreeMap) response.body();
                            showMessageDialog(hash.get("text").toString());
                        }
                    }
                });
    }

    /**
     * Holds one row's views and an inner RecyclerView of addresses. The constructor reads the
     * outer currentView to find backgroundLayout, so it must run after getView has assigned the
     * newly inflated row. Address taps and background taps both open showPriceDialog for
     * orders.get(position), and that index is read from the orders list at tap time.
     */
    private class TripViewHolder extends RecyclerView.ViewHolder {
        TextView createdOnView;
        TextView priceView;
        TextView statusView;
        ImageView cardImage, kaspiIcon;
        TripAddressAdapter addressAdapter;
        RecyclerView addressList;
        ArrayList<String> addresses;
        ConstraintLayout backgroundLayout;

        public TripViewHolder(View view, ArrayList<String> addressList, Integer position, TripAddressAdapter.OnAddressClickListener itemClickListener) {
            super(view);
            addresses = addressList;
            this.addressList = (RecyclerView) view.findViewById(R.id.tripAddressList);
            this.addressList.setLayoutManager(new LinearLayoutManager(activityContext,
                    LinearLayoutManager.VERTICAL, false));
            // The listener built here replaces the argument, and it is the one the address adapter
            // receives.
            itemClickListener = new TripAddressAdapter.OnAddressClickListener() {
                @Override
                public void onItemClick(int addressPosition) {
                    showPriceDialog(view, orders.get(position));
                }
            };
            addressAdapter = new TripAddressAdapter(view.getContext(), R.layout.trip_address_list, addressList, itemClickListener);
            this.addressList.setAdapter(addressAdapter);
            addressAdapter.setData(addressList);
            TripItemDecoration dividerItemDecoration = new TripItemDecoration(activityContext);
            // The decoration is given the index of the last address, which is -1 when the list is
            // empty.
            dividerItemDecoration.attach(this.addressList, addressList.size() - 1);
            this.addressList.addItemDecoration(dividerItemDecoration);
            // Looked up in the outer currentView rather than the view argument, and the two are
            // the same row only because getView builds the holder right after inflating.
            backgroundLayout = (ConstraintLayout) currentView.findViewById(R.id.backgroundLayout);
            backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.backgroundLayout:
                            showPriceDialog(view, orders.get(position));
                    }
                }
            });
        }
    }

}
