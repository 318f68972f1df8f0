/*
 * Shows a driver the details of one past order and lets them act on its passenger. onCreate parses
 * a FeedOrderModel from the "feedOrder" intent extra and finishes if that fails. It then binds
 * every view, and bindOrderDetails fills them from the order. For orders with status id 7,
 * loadQuanetroData fetches route data that reveals the map button. The favourite icon, the like
 * and dislike buttons and the per-phone block buttons send requests whose callbacks update the
 * liked flag and the icons, or show toasts. Dislike opens a remarks dialog: its reason list is
 * loaded from the server, and submitting it calls scorePassenger with value -1.
 */
package kz.valtavan.aparupassenger.driver;

import api.ApiClientProvider;
import api.ApiService;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.common.ErrorReporter;
import app.common.FailureReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ResultCallback;
import app.common.ServerUrls;
import app.common.ToastUtils;

import app.device.ApiClient;
import app.device.TextFormatter;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.map.MapRouteActivity2;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.ScoreItemsModel;
import kz.valtavan.aparupassenger.model.Taksometr;
import kz.valtavan.aparupassenger.model.Wp;
import kz.valtavan.aparupassenger.passenger.calltaxi.ScoreItemsAdapter;
import kz.valtavan.aparupassenger.utils.DialogHelper;
import kz.valtavan.aparupassenger.utils.PassengerUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.Response;
import com.google.gson.reflect.TypeToken;

public class DriverInfoOrderHistoryActivity
    extends androidx.appcompat.app.AppCompatActivity
    implements View.OnClickListener, ScoreItemsAdapter.OnScoreItemCheckedListener {

  /**
   * Read from PreferenceStore in onCreate and trimmed there, together with tokenCookie.
   */
  private String sessionCookie = null;
  private String tokenCookie = null;
  /**
   * These five strings are copied from feedOrder at the start of bindOrderDetails and read later
   * in the same method to build the time and price lines.
   */
  private String acceptedAt = null;
  private String createdOn = null;
  private String closedAt = null;
  private String orderStatus = null;
  /**
   * Holds a whole-number price string made by String.valueOf(Math.round(...)), so the commission
   * step can parse it back with Double.parseDouble.
   */
  private String preferFeeText = null;
  /**
   * Built by string concatenation, so a null preferred fee becomes the text "null" rather than a
   * null reference.
   */
  private String preferFeeValue = null;
  /**
   * Cell phone, home phone and where-call-to are listed as phone rows in that order, and empty
   * values are skipped.
   */
  private String cellPhone = null;
  private String homePhone = null;
  private String whereCallTo = null;
    /**
     * Digits-only form of the phone whose block button was last confirmed; it is the value sent to
     * the blacklist request.
     */
    private String selectedPhone = "";
    private String userAgent = "";
  /**
   * The three intermediate rows hold waypoints 2 to 4 of a route. bindOrderDetails shows zero,
   * one, two or three of them depending on how many waypoints there are.
   */
  LinearLayout intermediatePointsLayout;
    LinearLayout intermediatePoints2Layout;
    LinearLayout intermediatePoints3Layout;
  TextView intermediate1TextView;
    TextView intermediate2TextView;
    TextView intermediate3TextView;

  private LinearLayout fromLayout = null;
  private LinearLayout destLayout = null;
  private TextView fromTextView = null;
  private TextView toTextView = null;
  private TextView priceTextView = null;
  private TextView registrationTextView = null;
  private TextView createdOnTextView = null;
  private TextView closedTextView = null;
  private TextView price2TextView = null;
  private TextView commissionTextView = null;
  private TextView withoutCommissionTextView = null;
  private TextView descriptionTextView = null;
  private TextView clientNameTextView = null;
  private TextView luggageTextView = null;
  private TextView hourlyTextView = null;
  private TextView autoClassTextView = null;
  private TextView meetingTimeTextView = null;
  private ImageView favIcon = null;
  private ImageView classIcon = null;
  /**
   * Favourite state of the passenger. bindOrderDetails sets it from the "driver_like" pref.
   * sendFavoriteRequest flips it only on a SUCCESS reply, and showLikeDialog reads it to choose
   * between "add" and "del".
   */
  private boolean liked = false;
  private LinearLayout descriptionLayout = null;
  private LinearLayout regularClientLayout = null;
  private LinearLayout phoneNumbersLayout = null;
  private LinearLayout autoClassLayout = null;
  private LinearLayout meetingTimeLayout = null;
  private LinearLayout soberLayout = null;
  private LinearLayout passengerLayout = null;
  private LinearLayout toMapLayout = null;
  private LinearLayout autoPaymentLayout = null;
  private LinearLayout complaintLayout = null;

  private ImageView fireIcon = null;

  private ServerUrls serverUrls = new ServerUrls();

  private Gson gson = new Gson();
  private ProgressDialog progressDialog = null;
  private LinearLayout destWrapperLayout;

  private Bundle extras = null;
  private FeedOrderModel feedOrder = null;
  private PhoneNumbersAdapter phoneAdapter = null;
  /**
   * Auto class ids compared in bindOrderDetails; they are final constants so the switch can use
   * them as case labels.
   */
  private final int autoClassOneId = 1;
  private final int autoClassFourId = 4;
  private final int autoClassThreeId = 3;
    private final int autoClassFiveId = 5;
    private final int autoClassSixId = 6;
  /**
   * Route data parsed from the rates reply. It stays null until a SUCCESS reply with a parsable
   * value arrives.
   */
  private Taksometr quanetro = null;
  private TextView markupTextView;
  private TextView markup2TextView;
  private TextView markupAmountTextView;

  private RelativeLayout markupLayout;
  private PreferenceStore sessionPrefs = null;
  private LinearLayout moneyLayout;

  private TextView dispatchTextView;
  private RippleView likeDislikeRippleView;
  private LinearLayout likeDislikeLayout;
  private LinearLayout likeLayout;
  private LinearLayout disLikeLayout;
  private LinearLayout likeButton;
  private LinearLayout dislikeButton;
  private TextView bonusTextView;
  /**
   * Created only after score items load successfully. Until then it is null and submitRemarks
   * returns without doing anything.
   */
  ScoreItemsAdapter reasonsAdapter;
  /**
   * Points at the note field of the most recently opened remarks dialog, because showRemarksDialog
   * reassigns it on every call.
   */
  EditText anotherEditText;
  private TextView passengerCountTextView;
  /**
   * Built in onCreate. loadScoreItems and scorePassenger use apiService, so neither may run before
   * onCreate has reached that point.
   */
  CompanionOrderApi.ApiSession apiConfig;
  Retrofit retrofitClient;
  ApiService apiService;


  /**
   * Builds its own Retrofit client from a fresh ApiSession instead of reusing apiService, then
   * sends the phone and an "add" or "del" action. The reply is read in the callback against the
   * value of liked at that moment.
   */
  private void sendFavoriteRequest(String phone, final String action) {
    final CompanionOrderApi.ApiSession config = new CompanionOrderApi.ApiSession();
    Retrofit client = ApiClientProvider.getClient(ServerUrls.baseUrl, config);
    ApiService api = client.create(ApiService.class);

    api.updateFavoritePassenger(phone, action)
        .enqueue(
            new ResultCallback<JsonObject>() {
              @Override
              public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A missing response or body, a code other than SUCCESS, and any exception while
                // reading the JSON all end in the same generic error toast.
                if (response != null && response.body() != null) {
                  try {
                    // liked is true here when the request was a "del", so a SUCCESS reply clears
                    // the flag and greys the icon. The else branch handles an "add" the opposite
                    // way.
                    if (liked) {
                      if (response.body().get("code").getAsString().equals("SUCCESS")) {
                        liked = false;
                        favIcon.setImageResource(R.drawable.ic_favorite_gray);
                        ToastUtils.showToast(response.body().get("text").getAsString());
                      } else {
                        ToastUtils.showToast(
                            getApplicationContext().getString(R.string.error_try_later));
                      }
                    } else {
                      if (response.body().get("code").getAsString().equals("SUCCESS")) {
                        liked = true;
                        favIcon.setImageResource(R.drawable.ic_favorite_red);
                        ToastUtils.showToast(response.body().get("text").getAsString());
                      } else {
                        ToastUtils.showToast(
                            getApplicationContext().getString(R.string.error_try_later));
                      }
                    }
                  } catch (Exception error) {
                    ErrorReporter.reportError((error));
                    ToastUtils.showToast(
                        getApplicationContext().getString(R.string.error_try_later));
                  }
                } else {
                  ToastUtils.showToast(getApplicationContext().getString(R.string.error_try_later));
                }
              }

              @Override
              public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network failures are handed to FailureReporter. liked and the icon stay as they
                // were.
                FailureReporter.report(this, call, t);
              }
            });
  }

  /**
   * Sums the height of every adapter row. Each row view is created fresh with a null convertView
   * and measured with UNSPECIFIED specs, so rows report their natural height. For rows of 40, 48
   * and 40 pixels the result is 128.
   */
  private int measureListViewHeight(ListView listView) {
    int totalHeight = 0;
    Adapter listAdapter = listView.getAdapter();
    for (int index = 0; index < listAdapter.getCount(); index++) {
      View listItem = listAdapter.getView(index, null, listView);
      try {
        listItem.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      } catch (Exception error) {
        // A failed measure is reported with the row count, and the row still adds whatever
        // getMeasuredHeight returns.
        ErrorReporter.reportError(error, listAdapter.getCount());
      }
      totalHeight += listItem.getMeasuredHeight();
    }
    return totalHeight;
  }

  /**
   * Validates the remarks dialog before sending a -1 score. At least one reason or the blacklist
   * switch must be chosen, and choosing the "Другое" key also needs non-empty note text. The early
   * returns leave the dialog open so the driver can correct the input.
   */
  private void submitRemarks(Switch addToBlackList, Context context, androidx.appcompat.app.AlertDialog dialog, View view) {
    if(reasonsAdapter == null){
      return;
    }
    if(reasonsAdapter.getSelectedKeys().size() == 0 && !addToBlackList.isChecked()){
      ToastUtils.showToast(getString(R.string.empty_remark));
      return;
    } else {
      if(reasonsAdapter.getSelectedKeys().contains("Другое") &&  anotherEditText.getText().toString().isEmpty()){
        ToastUtils.showToast(getString(R.string.empty_notes));
        return;
      } else {
        if(feedOrder.getTaxiorderid()!= 0 || feedOrder.getTaxiorderid() != null){
              // The selected reason keys are turned into a map by PassengerUtils.toRecsMap, and
              // the blacklist switch is sent as the complaint flag.
              scorePassenger(feedOrder.getTaxiorderid(),
                      -1, anotherEditText.getText().toString(),
                      PassengerUtils.companion.toRecsMap(reasonsAdapter.getSelectedKeys()),
                      addToBlackList.isChecked(), context);
        }
      }
    }
    // Reached only when validation passed, so the dialog closes right after the score request has
    // been queued, before its reply arrives.
    if (dialog.isShowing()) {
              dialog.dismiss();
            }

  }

  /**
   * Uses cancel rather than dismiss, so any cancel listener attached to the dialog also runs.
   */
  private static void dismissDialog(androidx.appcompat.app.AlertDialog dialog, View view ) {
    if( dialog.isShowing()){
      dialog.cancel();
    }
  }

  /**
   * Requests rates data only for a positive order id; null or non-positive ids send nothing. A
   * failure just calls ServerUrls.switchServer and shows no message.
   */
  private void loadQuanetroData(Integer takiOrderID) {
    if (takiOrderID != null) {
      if (takiOrderID > 0) {
        ApiClient.sendRatesOrder(
            null,
            null,
            null,
            null,
            takiOrderID,
            new TextHttpResponseHandler() {
              @Override
              public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ServerUrls.switchServer();
              }

              @Override
              public void onSuccess(int statusCode, final Header[] headers, String responseString) {
                ResponseModel responseModel = null;
                try {
                  // A parse failure leaves responseModel null, and the reply is then ignored apart
                  // from the error report.
                  responseModel = new Gson().fromJson(responseString, ResponseModel.class);
                } catch (Exception error) {
                  ErrorReporter.reportError(error, responseString);
                }
                if (responseModel != null) {
                  switch (responseModel.getCode()) {
                    case "ERROR":
                      ToastUtils.showToast(responseModel.getText());
                      break;
                    // ERROR_NOROUTE is silent: quanetro stays as it was and the map button stays
                    // hidden.
                    case "ERROR_NOROUTE":
                      break;
                    case "SUCCESS":
                      List<org.osmdroid.util.GeoPoint> geoPointList =
                          new ArrayList<org.osmdroid.util.GeoPoint>();
                      try {
                        // quanetro is set only here. The map button passes this field on to
                        // MapRouteActivity2.
                        quanetro =
                            new Gson().fromJson(responseModel.getValue(), Taksometr.class);
                      } catch (Exception error) {
                        ErrorReporter.reportError(error, responseModel.getValue());
                      }
                      if (quanetro != null) {

                        if (quanetro.getIsAccurateData()
                            && quanetro.getStartTime() != null) {
                          quanetro.getStartTime().length();
                        }

                        // The map button is made visible only when the parsed data has at least
                        // one position, so an empty position list keeps it hidden.
                        if (quanetro.getPositions() != null
                                && quanetro.getPositions().size() > 0) {
                          for (Taksometr.SimpleLatLon item :
                              quanetro.getPositions()) {
                            toMapLayout.setVisibility(View.VISIBLE);
                            geoPointList.add(
                                new org.osmdroid.util.GeoPoint(
                                    item.getLatitude(), item.getLongitude()));
                          }
                        }
                      }
                      break;
                  }
                }
              }
            });
      }
    }
  }

  /**
   * Builds a confirm dialog whose title depends on liked. OK picks a phone and sends the opposite
   * of the current favourite state, and Cancel only closes the dialog.
   */
  private void showLikeDialog() {
    final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
    LayoutInflater inflater = LayoutInflater.from(this);
    View view = inflater.inflate(R.layout.like_passenger_dialog, null);
    dialog.setView(view);
    TextView title = view.findViewById(R.id.title);
    TextView ok = view.findViewById(R.id.ok);
    TextView cancel = view.findViewById(R.id.cancel);

    if (liked) {
      title.setText(getString(R.string.remove_fav_passenger));
    } else {
      title.setText(getString(R.string.add_fav_passenger));
    }
    ok.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
            if (feedOrder != null) {
              String phone = "";
              // The home phone is consulted only when the cell phone is null. A cell phone that is
              // empty therefore leaves phone as "" and the driver sees the error toast.
              if (feedOrder.getPhonecell() != null) {
                if (!feedOrder.getPhonecell().equals("")) {
                  // \D+ removes every non-digit run, so "+1 (23) 45-67" becomes "1234567".
                  phone = feedOrder.getPhonecell().replaceAll("\\D+", "").trim();
                }
              } else {
                if (feedOrder.getPhonehome() != null) {

                  if (!feedOrder.getPhonehome().equals("")) {
                    phone = feedOrder.getPhonehome().replaceAll("\\D+", "").trim();
                  }
                }
              }

              if (!phone.equals("")) {
                if (liked) {
                  sendFavoriteRequest(phone, "del");
                } else {
                  sendFavoriteRequest(phone, "add");
                }
              } else {
                ToastUtils.showToast(
                    getApplicationContext().getString(R.string.error_try_later));
              }
            } else {
              ToastUtils.showToast(
                  getApplicationContext().getString(R.string.error_try_later));
            }
          }
        });
    cancel.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });

    // show() is guarded so that a failure to display the dialog is reported instead of crashing
    // the activity.
    try {
      dialog.show();
    } catch (Exception error) {
      ErrorReporter.reportError(error);
    }
  }

  /**
   * Keeps the screen on only when both preference flags are set. It relies on sessionPrefs, which
   * onCreate creates before calling this.
   */
  private void keepScreenOn() {
    if (sessionPrefs.isDriver()) {
      if (sessionPrefs.isWakeLock()) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Every resource lookup in this activity goes through the context returned by
    // LocaleWrapper.wrap.
    super.attachBaseContext(LocaleWrapper.wrap(newBase));
  }

  @Override
  public void onSelectionChanged(String key, boolean active) {
    if(anotherEditText != null) {
      anotherEditText.setVisibility(active ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    // Dislike opens the remarks dialog. Like sends a score of 1 with no comment, an empty reason
    // map and no complaint.
    switch (v.getId()) {
      case R.id.dislikeButton:
       showRemarksDialog(v.getContext());
        break;
      case R.id.likeButton:
        if(feedOrder.getTaxiorderid()!= 0 || feedOrder.getTaxiorderid() != null){
            scorePassenger(feedOrder.getTaxiorderid(),
                    1, null,
                    new HashMap<String, String>(),
                    false, v.getContext());
        } else {
          ToastUtils.showToast(getString(R.string.error_try_later));
        }
        break;
    }

  }

  /**
   * Used without a ListView: bindOrderDetails calls getView for each index and adds the returned
   * rows to phoneNumbersLayout. Each row's block button opens a confirm dialog, and confirming it
   * blacklists that number.
   */
  private class PhoneNumbersAdapter extends BaseAdapter {
    private ArrayList<String> phoneNumbers = null;
    /**
     * Replaced on every showBlockConfirmDialog call, so it always refers to the latest confirm
     * dialog.
     */
    androidx.appcompat.app.AlertDialog dialog;
      private void showBlockConfirmDialog(int position) {
          dialog = new androidx.appcompat.app.AlertDialog.Builder(DriverInfoOrderHistoryActivity.this).create();
          LayoutInflater inflater = LayoutInflater.from(DriverInfoOrderHistoryActivity.this);
          View view = inflater.inflate(R.layout.block_user_notification, null);
          dialog.setView(view);

          TextView blockButton = view.findViewById(R.id.ok);
          TextView cancelButton = view.findViewById(R.id.cancel);
          blockButton.setOnClickListener(
                  new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          dialog.dismiss();
                          // The position captured by getView picks the number, and non-digits are
                          // stripped before it is stored in selectedPhone and sent.
                          selectedPhone = phoneNumbers.get(position).replaceAll("\\D+","").trim();
                          addToBlacklist(selectedPhone);
                      }
                  });
          cancelButton.setOnClickListener(
                  new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          dialog.dismiss();
                      }
                  });
          try {
              dialog.show();
          } catch (Exception error) {
              ErrorReporter.reportError(error);
          }
      }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
      LayoutInflater inflater = LayoutInflater.from(DriverInfoOrderHistoryActivity.this);
      if (view == null) {
        // bindOrderDetails passes a null parent, so the row is inflated without a root and its own
        // layout_ attributes are not turned into layout params.
        view = inflater.inflate(R.layout.block_phone_number_buttons_item, parent, false);
      }
      View blockButton = view.findViewById(R.id.button);
      // The listener is set again on every getView call, so a recycled view always opens the
      // dialog for its current position.
      blockButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlockConfirmDialog(position);
            }
          });
      return view;
    }

    private PhoneNumbersAdapter(ArrayList<String> phoneNumbers) {
      this.phoneNumbers = phoneNumbers;
    }

    /**
     * Sends the ban request through ApiClient with the activity and two progress strings. A
     * failure shows the error toast and switches server.
     */
    private void addToBlacklist(String phone) {
      ApiClient.sendBanPhoneAdd(
          phone,
          DriverInfoOrderHistoryActivity.this,
          false,
          getString(R.string.adding_to_blacklist),
          getString(R.string.please_wait),
          new TextHttpResponseHandler() {
            @Override
            public void onFailure(
                int statusCode, Header[] headers, String response, Throwable throwable) {
              ToastUtils.showToast(
                  DriverInfoOrderHistoryActivity.this.getString(R.string.error_try_later));
              ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
              ResponseModel responseModel = null;
              try {
                responseModel = gson.fromJson(response, ResponseModel.class);
              } catch (Exception error) {
                ErrorReporter.reportError(error, response);
              }
              if (responseModel != null) {
                // SUCCESS and other codes both show the server's text. An unparsable body shows
                // nothing and is only reported.
                if (responseModel.getCode().equals("SUCCESS")) {
                  ToastUtils.showToast(responseModel.getText());
                } else {
                  ToastUtils.showToast(responseModel.getText());
                }
              }
            }
          });
    }

    @Override
    public int getCount() {
      return phoneNumbers.size();
    }

    @Override
    public Object getItem(int position) {
      return phoneNumbers.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }
  }

  /**
   * Copies order fields into the screen in a fixed order: flags, price source, auto class, route,
   * texts, prices, prefs, then phone rows. Views that no branch touches keep the visibility set in
   * the layout. It expects every view field to be bound already, which onCreate does first.
   */
  private void bindOrderDetails() {

    // Order type id 4 is the only one that shows soberLayout.
    if (feedOrder.getOrdertypeid() == 4) {
      soberLayout.setVisibility(View.VISIBLE);
    } else {
      soberLayout.setVisibility(View.GONE);
    }

    // Passenger count is shown only when it is non-null and non-zero; otherwise passengerLayout
    // keeps its layout state.
    if (feedOrder.getPassengers() != null) {
      if (feedOrder.getPassengers() != 0) {
        passengerLayout.setVisibility(View.VISIBLE);
        passengerCountTextView.setText(
            getString(R.string.passengers) + ": " + feedOrder.getPassengers());
      }
    }

    if (feedOrder.getRegularclient()) {
      regularClientLayout.setVisibility(View.VISIBLE);
    } else {
      regularClientLayout.setVisibility(View.GONE);
    }

    // Cashless orders only ever turn autoPaymentLayout on; it is never hidden here.
    if (feedOrder.getIscashless() != null) {
      if (feedOrder.getIscashless()) {
        autoPaymentLayout.setVisibility(View.VISIBLE);
      }
    }
    if (feedOrder.getIsBonus() != null){
      if (feedOrder.getIsBonus()) {
        bonusTextView.setVisibility(View.VISIBLE);
      } else {
        bonusTextView.setVisibility(View.GONE);
      }
    } else {
      bonusTextView.setVisibility(View.GONE);
    }
    // Only a positive markup shows both markup views, and the same markup value fills the short
    // label and the amount text.
    if(feedOrder.getMarkup() != null && feedOrder.getMarkup() > 0){
      markupTextView.setVisibility(View.VISIBLE);
        markupLayout.setVisibility(View.VISIBLE);
        markupTextView.setText(getString(R.string.markup_label_short, feedOrder.getMarkup()));
        markupAmountTextView.setText(getString(R.string.markup, feedOrder.getMarkup()));
    } else {
      markupTextView.setVisibility(View.GONE);
      markupLayout.setVisibility(View.GONE);
    }
    preferFeeValue = "" + feedOrder.getPreferfee();
    acceptedAt = feedOrder.getAccepted_at();
    createdOn = feedOrder.getCreatedon();
    closedAt = feedOrder.getClosed_at();
    orderStatus = feedOrder.getOrderstatus();
    // preferFeeText falls back to the quanetro full price when there is no preferred fee. Either
    // value is rounded to whole units, so 1249.6 becomes "1250".
    if (feedOrder.getPreferfee() != null) {
      preferFeeText = String.valueOf(Math.round(feedOrder.getPreferfee().doubleValue()));
    } else {
      preferFeeText = String.valueOf(Math.round(feedOrder.getQuanetro_fullprice().doubleValue()));
    }
    cellPhone = feedOrder.getPhonecell();
    homePhone = feedOrder.getPhonehome();
    whereCallTo = feedOrder.getWherecallto();

    // Ids 5 and 3 both show the comfort icon and text, 4 shows econom plus, and 6 shows business.
    // Any other non-zero id, such as 1, hides the layout in the default branch, as do null and 0.
    if (feedOrder.getAutoclassid() != null) {
      if (feedOrder.getAutoclassid() != 0) {
        autoClassLayout.setVisibility(View.VISIBLE);
        switch (feedOrder.getAutoclassid()) {
          case autoClassFiveId:
            classIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_comfort));
            autoClassTextView.setText(getString(R.string.class_comfort));
            break;
          case autoClassSixId:
            classIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_business));
            autoClassTextView.setText(getString(R.string.class_business));
            break;
          case autoClassFourId:
            classIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_econom_plus));
            autoClassTextView.setText(getString(R.string.class_econom_plus));
            break;
          case autoClassThreeId:
            classIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_comfort));
            autoClassTextView.setText(getString(R.string.class_comfort));
            break;
          default:
            autoClassLayout.setVisibility(View.GONE);
            break;
        }
      } else {
        autoClassLayout.setVisibility(View.GONE);
      }
    } else {
      autoClassLayout.setVisibility(View.GONE);
    }

    // The waypoint list comes from the order's wp JSON string. Gson returns null for a null
    // string, which skips the whole route block, the meeting time included.
    final List<Wp> waypoints =
        gson.fromJson(feedOrder.getWp(), new TypeToken<List<Wp>>() {}.getType());

    if (waypoints != null) {

      // The meeting time is shown only when waypoints parsed and the text is non-empty, formatted
      // by TextFormatter.formatTodayTime.
      if (feedOrder.getMeetingdatetime() != null) {

        if (feedOrder.getMeetingdatetime().length() > 0) {
          meetingTimeLayout.setVisibility(View.VISIBLE);
          meetingTimeTextView.setText(
              getString(R.string.supply_auto)
                  + TextFormatter.formatTodayTime(feedOrder.getMeetingdatetime()));
          String meetingTime =
              feedOrder
                  .getMeetingdatetime()
                  .substring(feedOrder.getMeetingdatetime().indexOf(" ") + 1);
        }
      }

      try {

        Log.d("TEST", "orderWp_str:" + waypoints.toString());

        // Chooses the route rows by count. 1 shows only the start, 2 start and end, 3 adds one
        // intermediate, 4 adds two and 5 adds three. A list of more than 5 points, or one with a
        // null entry, matches no branch and leaves the rows unchanged.
        if (waypoints.size() > 0) {

          if (waypoints.size() == 1 && waypoints.get(0) != null) {
            // destWrapperLayout is bound to the same view id as destLayout, so a single waypoint
            // hides the destination row.
            destWrapperLayout.setVisibility(View.GONE);
            fromLayout.setVisibility(View.VISIBLE);
            fromTextView.setText(waypoints.get(0).getStr());
          } else if (waypoints.size() == 2
              && waypoints.get(0) != null
              && waypoints.get(1) != null) {
            fromLayout.setVisibility(View.VISIBLE);
            fromTextView.setText(waypoints.get(0).getStr());

            destLayout.setVisibility(View.VISIBLE);
            toTextView.setText(waypoints.get(1).getStr());
            intermediatePointsLayout.setVisibility(View.GONE);
              intermediatePoints2Layout.setVisibility(View.GONE);
              intermediatePoints3Layout.setVisibility(View.GONE);
          } else if (waypoints.size() == 3
              && waypoints.get(0) != null
              && waypoints.get(1) != null
              && waypoints.get(2) != null) {
            fromLayout.setVisibility(View.VISIBLE);
            fromTextView.setText(waypoints.get(0).getStr());

            intermediatePointsLayout.setVisibility(View.VISIBLE);
            intermediate1TextView.setText(waypoints.get(1).getStr());
              intermediatePoints2Layout.setVisibility(View.GONE);
              intermediatePoints3Layout.setVisibility(View.GONE);

            destLayout.setVisibility(View.VISIBLE);
            toTextView.setText(waypoints.get(2).getStr());
          }   else if (waypoints.size() == 4
                && waypoints.get(0) != null
                && waypoints.get(1) != null
                && waypoints.get(2) != null
                && waypoints.get(3) != null){
              fromLayout.setVisibility(View.VISIBLE);
              fromTextView.setText(waypoints.get(0).getStr());

              intermediatePointsLayout.setVisibility(View.VISIBLE);
              intermediate1TextView.setText(waypoints.get(1).getStr());

              intermediatePoints2Layout.setVisibility(View.VISIBLE);
              intermediate2TextView.setText(waypoints.get(2).getStr());
              intermediatePoints3Layout.setVisibility(View.GONE);

              destLayout.setVisibility(View.VISIBLE);
              toTextView.setText(waypoints.get(3).getStr());
          } else if (waypoints.size() == 5
                && waypoints.get(0) != null
                && waypoints.get(1) != null
                && waypoints.get(2) != null
                && waypoints.get(3) != null
                && waypoints.get(4) != null){
              fromLayout.setVisibility(View.VISIBLE);
              fromTextView.setText(waypoints.get(0).getStr());

              intermediatePointsLayout.setVisibility(View.VISIBLE);
              intermediate1TextView.setText(waypoints.get(1).getStr());

              intermediatePoints2Layout.setVisibility(View.VISIBLE);
              intermediate2TextView.setText(waypoints.get(2).getStr());
              intermediatePoints3Layout.setVisibility(View.VISIBLE);
              intermediate3TextView.setText(waypoints.get(3).getStr());

              destLayout.setVisibility(View.VISIBLE);
              toTextView.setText(waypoints.get(4).getStr());
          }
        }


      } catch (Exception error) {
        // Any exception while filling the route shows both start and end rows with empty text.
        fromLayout.setVisibility(View.VISIBLE);
        destLayout.setVisibility(View.VISIBLE);
        fromTextView.setText("");
        toTextView.setText("");
      }
    }

    // Отображаем коментарий
    if (feedOrder.getDesc() != null) {
      // A description that is blank after trimming is not shown. The text is wrapped in double
      // quotes.
      if (feedOrder.getDesc().length() > 0) {
        if (feedOrder.getDesc().trim().length() > 0) {
          descriptionTextView.setVisibility(View.VISIBLE);
          descriptionTextView.setText("\"" + feedOrder.getDesc().trim() + "\"");
        }
      }
    }

    // Отображаем информацию о заказе
    if (feedOrder.getDetails() != null) {
      // Details write to the same descriptionTextView, so when both fields are non-blank the
      // details text replaces the description. Only details make descriptionLayout visible.
      if (feedOrder.getDetails().length() > 0) {
        if (feedOrder.getDetails().trim().length() > 0) {
          descriptionLayout.setVisibility(View.VISIBLE);
          descriptionTextView.setText("\"" + feedOrder.getDetails().trim() + "\"");
        }
      }
    }

    if (feedOrder.getClientname() != null) {

      if (feedOrder.getClientname().length() > 0) {

        clientNameTextView.setText(feedOrder.getClientname());
        clientNameTextView.setVisibility(View.VISIBLE);
      }
    }

    if (feedOrder.getLuggage() != null) {

      if (feedOrder.getLuggage().length() > 0) {

        luggageTextView.setVisibility(View.VISIBLE);
        luggageTextView.setText(
                getString(R.string.luggage)
                + feedOrder.getLuggage());
      }
    }

    if (preferFeeValue != null) {
      String orderPriceTextFree = getString(R.string.not_specified);
      // The first price line truncates with an int cast while price2 rounds, so a fee of 1249.6
      // shows as 1249 here and as 1250 below.
      if (feedOrder.getPreferfee() != null)
        orderPriceTextFree = (int) feedOrder.getPreferfee().doubleValue() + getString(R.string.tenge);
        // Auction orders and orders with no preferred fee hide moneyLayout entirely.
        if(!feedOrder.getIsauction()){
          if (feedOrder.getPreferfee() != null) {
            priceTextView.setText(getString(R.string.price_1) + orderPriceTextFree);
          } else {
            moneyLayout.setVisibility(View.GONE);
          }
        }  else {
          moneyLayout.setVisibility(View.GONE);
        }

    } else {
  priceTextView.setText(getString(R.string.price_not_specified));
        moneyLayout.setVisibility(View.GONE);
  }

    // The hourly flag shows a fixed "yes" text; otherwise the view is hidden.
    if (feedOrder.getPerhour()) {
      hourlyTextView.setVisibility(View.VISIBLE);
      hourlyTextView.setText(getString(R.string.hourly_yes));
    } else {
      hourlyTextView.setVisibility(View.GONE);
    }

    // A missing accepted time shows a "not specified" text, while missing created and closed times
    // leave their views untouched.
    if (acceptedAt != null) {
      registrationTextView.setText(
              getString(R.string.accepted_for_execution)
              + TextFormatter.formatTodayTime(acceptedAt));
    } else {
      registrationTextView.setText(getString(R.string.time_not_specified));
    }
    if (createdOn != null) {
      createdOnTextView.setText(
              getString(R.string.registered)
              + TextFormatter.formatTodayTime(createdOn));
    }

    if (closedAt != null) {
      // The closed line is prefixed with the order status text, for example "<status>: <formatted
      // time>".
      closedTextView.setText(orderStatus + ": " + TextFormatter.formatTodayTime(closedAt));
    }

    if (preferFeeText != null) {
      price2TextView.setText(
              getString(R.string.price2_driver_history_order)
              + " "
              + preferFeeText
              + " "
              + getString(R.string.tenge_tg));
    }

    // Commission is rounded half up by Math.round, so 149.5 shows as 150.
    if (feedOrder.getCommission() != null) {
      double commission = feedOrder.getCommission();
      String commissionText =
              getString(R.string.commission_price_history_order)
              + " "
              + getString(R.string.unit,String.valueOf(Math.round(commission)));
      commissionTextView.setText(commissionText);
    } else {
      commissionTextView.setVisibility(View.GONE);
    }
    // The net amount is computed from the already rounded fee text. A fee of 1249.6 gives "1250",
    // and with a commission of 149.7 the result is round(1100.3) = 1100. It is hidden when the
    // commission is missing or the fee text is "0".
    if (feedOrder.getCommission() != null && preferFeeText != null && !preferFeeText.equals("0")) {
      double commission = feedOrder.getCommission();
      double fee = Double.parseDouble(preferFeeText);
      String withoutCommission =
          String.valueOf(Math.round(fee - commission));
      withoutCommissionTextView.setText(
              getString(R.string.without_commission_price_history_order)
              + " "
              + withoutCommission
              + " "
              + getString(R.string.tenge_tg));
    } else {
      withoutCommissionTextView.setVisibility(View.GONE);
    }

    // The pref array holds flag strings. Only "driver_like", "no_payment_complaint" and "urg" are
    // checked, and a null array acts as an empty one.
    List<String> feedOrderPrefs = new ArrayList<String>();
    if (feedOrder.getPref() != null) {
      feedOrderPrefs = new ArrayList<String>(Arrays.asList(feedOrder.getPref()));
    }

    // liked is only ever set to true here; it relies on onCreate having reset it to false
    // beforehand.
    if (feedOrderPrefs.contains("driver_like")) {
      favIcon.setImageResource(R.drawable.ic_favorite_red);
      liked = true;
    }

    if (feedOrderPrefs.contains("no_payment_complaint")) {
      complaintLayout.setVisibility(View.VISIBLE);
    } else {
      complaintLayout.setVisibility(View.GONE);
    }

    if (feedOrderPrefs.contains("urg")) {
      fireIcon.setVisibility(View.VISIBLE);
    } else {
      fireIcon.setVisibility(View.GONE);
    }

    ArrayList<String> tempPhoneList = new ArrayList<String>();

    if (cellPhone != null) {
      if (cellPhone.length() > 0) {
        tempPhoneList.add(cellPhone);
      }
    }

    if (homePhone != null) {

      if (homePhone.length() > 0) {

        tempPhoneList.add(homePhone);
      }
    }

    if (whereCallTo != null) {

      if (whereCallTo.length() > 0) {

        tempPhoneList.add(whereCallTo);
      }
    }

    // An order with no phones still gets one row, holding the "phone not specified" text, so the
    // layout is never empty.
    if (tempPhoneList.size() == 0) {
      tempPhoneList.add(getString(R.string.phone_not_specified));
    }

    phoneAdapter = new PhoneNumbersAdapter(tempPhoneList);
    int listSize = phoneAdapter.getCount();
    // Old rows are removed first so that binding again does not add duplicate rows.
    phoneNumbersLayout.removeAllViews();

    for (int i = 0; i < listSize; i++) {
      View phoneItem = phoneAdapter.getView(i, null, null);
      phoneNumbersLayout.addView(phoneItem);
    }
  }

  /**
   * Hides the list and shows the progress bar while score items load. Every outcome restores both
   * views. Only a successful reply creates reasonsAdapter and sizes the list, with this activity
   * as the selection listener.
   */
  private void loadScoreItems(
          final ListView list, final ProgressBar progressBar, int id, Context context) {

    list.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);

    Call<String> call = apiService.getScoreItems(id);
    call.enqueue(new Callback<String>() {
      @Override
      public void onFailure(Call<String> call, Throwable t) {
        list.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
      }

      @Override
      public void onResponse(Call<String> call, Response<String> response) {
        // A reply that is not successful returns without an adapter, so reasonsAdapter keeps its
        // earlier value and submitting may do nothing.
        if(response.isSuccessful() || response.code() == 200) {
          list.setVisibility(View.VISIBLE);
          progressBar.setVisibility(View.GONE);
        } else {
          list.setVisibility(View.VISIBLE);
          progressBar.setVisibility(View.GONE);
          return;
        }
        list.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        List<ScoreItemsModel> responseObject =
                new Gson().fromJson(response.body(), new TypeToken<List<ScoreItemsModel>>() {}.getType());
        if (responseObject != null) {

          reasonsAdapter =
                  new ScoreItemsAdapter(
                          context,
                          responseObject, true, DriverInfoOrderHistoryActivity.this);

          list.setAdapter(reasonsAdapter);
          // average row height, so the list shows all items without scrolling
          int listViewHeight = responseObject.isEmpty() ? 0 : measureListViewHeight(list) / responseObject.size();
          LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) list.getLayoutParams();
          // Integer division loses the remainder: rows summing to 128 over 3 items give 42 each,
          // so the list is 126 pixels tall.
          layoutParams.height = responseObject.size() * listViewHeight;
          list.setLayoutParams(layoutParams);

        }
      }
    });
  }

  /**
   * Builds the evaluate dialog through DialogHelper, passing whether the order type id is 3. It
   * wires submit and close, then loads the reason list for the order's taxi order id.
   */
  public void showRemarksDialog(Context context) {
    final androidx.appcompat.app.AlertDialog DIALOG_REMARK =
            DialogHelper.createEvaluateDialog(
                    context, true, feedOrder.getOrdertypeid() == 3);
    final ListView list = DIALOG_REMARK.findViewById(R.id.checkBoxesListView);
    // Reassigning the field makes submitRemarks and onSelectionChanged act on this dialog's note
    // field.
    anotherEditText = DIALOG_REMARK.findViewById(R.id.anotherEditText);
    final ProgressBar progressBar =
            DIALOG_REMARK.findViewById(R.id.checkBoxesProgressBar);
    Button submitRemarks = DIALOG_REMARK.findViewById(R.id.reestablishLayout);
    final Switch addToBlackList =
            DIALOG_REMARK.findViewById(R.id.addToBlackListSwitch);


    // The lambdas capture the dialog and the switch, so each dialog submits its own state.
    submitRemarks.setOnClickListener(v -> submitRemarks(addToBlackList, context, DIALOG_REMARK, v));
    LinearLayout close = DIALOG_REMARK.findViewById(R.id.close);
    close.setOnClickListener(v -> dismissDialog(DIALOG_REMARK, v));
    if(feedOrder.getTaxiorderid().equals("") && feedOrder.getTaxiorderid() == null){
      return;
    } else {
      loadScoreItems(list, progressBar,feedOrder.getTaxiorderid(), context);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // sessionPrefs must exist before keepScreenOn runs, so it is created even before
    // super.onCreate.
    sessionPrefs = new PreferenceStore(getApplicationContext());
    super.onCreate(savedInstanceState);
    setContentView(R.layout.driver_history_order);
    keepScreenOn();
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    getSupportActionBar().setTitle(getResources().getString(R.string.driver_detail));
    Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
    // The back arrow is tinted white with SRC_ATOP so that it matches the white title text.
    upArrow.setColorFilter(
            getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    getSupportActionBar().setHomeAsUpIndicator(upArrow);
    toolbar.setTitleTextColor(Color.WHITE);
    extras = getIntent().getExtras();

    if (extras != null) {

      try {
        // A parse error is reported and leaves feedOrder null, which leads to finish below.
        feedOrder = gson.fromJson(extras.getString("feedOrder"), FeedOrderModel.class);
      } catch (Exception error) {
        ErrorReporter.reportError(error);
      }
    }

    // Returning right after finish keeps the rest of onCreate from running with no order.
    if (feedOrder == null) {
      finish();
      return;
    }

    sessionCookie = sessionPrefs.getSessionId();
    tokenCookie = sessionPrefs.getAtForm();
    userAgent = sessionPrefs.getUserAgent();
    // The session cookie and token are trimmed of surrounding whitespace before use.
    if (sessionCookie != null) {
      sessionCookie = sessionCookie.trim();
    }
    if (tokenCookie != null) {
      tokenCookie = tokenCookie.trim();
    }

    intermediate1TextView = findViewById(R.id.intermediate1TextView);
      intermediate2TextView = findViewById(R.id.intermediate2TextView);
      intermediate3TextView = findViewById(R.id.intermediate3TextView);
    intermediatePointsLayout = findViewById(R.id.intermediatePointsCL);
      intermediatePoints2Layout = findViewById(R.id.intermediatePoints2CL);
      intermediatePoints3Layout = findViewById(R.id.intermediatePoints3CL);
    fromLayout = findViewById(R.id.fromLayout);
    destLayout = findViewById(R.id.destLayout);
    fromTextView = findViewById(R.id.fromTextView);
    toTextView = findViewById(R.id.toTextView);
    clientNameTextView = findViewById(R.id.clientNameTextView);
    priceTextView = findViewById(R.id.priceTextView);
    luggageTextView = findViewById(R.id.luggageTextView);
    registrationTextView = findViewById(R.id.registrationTextView);
    createdOnTextView = findViewById(R.id.created_on);
    closedTextView = findViewById(R.id.deletedTextView);
    price2TextView = findViewById(R.id.price2TextView);
    commissionTextView = findViewById(R.id.commissionPriceTextView);
    withoutCommissionTextView = findViewById(R.id.withoutCommissionPriceTextView);
    descriptionTextView = findViewById(R.id.descripTextView);
    descriptionLayout = findViewById(R.id.descriptionLayout);
    regularClientLayout = findViewById(R.id.regularClientLayout);
    soberLayout = findViewById(R.id.soberLayout);
    markupLayout = findViewById(R.id.markupLayout);
    hourlyTextView = findViewById(R.id.isPerHourSecond);
    dispatchTextView = findViewById(R.id.dispetchTextView);
    bonusTextView = findViewById(R.id.bonusOrder);
    markupTextView = findViewById(R.id.markup);
    markup2TextView = findViewById(R.id.markup2);
    autoClassTextView = findViewById(R.id.autoClassText);
    meetingTimeTextView =  findViewById(R.id.meetingTime);
    favIcon =  findViewById(R.id.favIcon);
    classIcon =  findViewById(R.id.classIcon);
      // Reset before bindOrderDetails, which may set it to true from the order prefs.
      liked = false;
      phoneNumbersLayout = findViewById(R.id.phoneNumbersLayout);
      destWrapperLayout = findViewById(R.id.destLayout);
      passengerLayout = findViewById(R.id.passengerLayout);
      moneyLayout = findViewById(R.id.moneyLayout);
      autoClassLayout = findViewById(R.id.autoClassLayout);
      meetingTimeLayout = findViewById(R.id.meetingTimeLayout);
      toMapLayout = findViewById(R.id.to_map);
      passengerCountTextView = findViewById(R.id.passenger_count);
    autoPaymentLayout = findViewById(R.id.autoPaymentLayout);

      complaintLayout = findViewById(R.id.complaintlayout);
      fireIcon = findViewById(R.id.fireIcon);
      markupAmountTextView = findViewById(R.id.markupText);

      likeDislikeRippleView = findViewById(R.id.likeDislikeRippleView);
      likeDislikeLayout = findViewById(R.id.likeDislikeLayout);
      likeLayout = findViewById(R.id.likeLayout);
      disLikeLayout = findViewById(R.id.disLikeLayout);
      likeButton = findViewById(R.id.likeButton);
      dislikeButton = findViewById(R.id.dislikeButton);
      likeButton.setOnClickListener(this);
      dislikeButton.setOnClickListener(this);
      // The like and dislike group starts hidden, although its buttons already have click
      // listeners.
      likeDislikeRippleView.setVisibility(View.GONE);

    apiConfig = new CompanionOrderApi.ApiSession();
    retrofitClient = ApiClientProvider.getClient(ServerUrls.baseUrl, apiConfig);
    apiService = retrofitClient.create(ApiService.class);
    favIcon.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            showLikeDialog();
          }
        });
    // Sends the current quanetro under the "taksometr" extra. The button only becomes visible
    // after loadQuanetroData has parsed positions.
    toMapLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            final Intent goToMapQuanetro =
                new Intent(getApplicationContext(), MapRouteActivity2.class);
            goToMapQuanetro.putExtra("taksometr", quanetro);
            startActivity(goToMapQuanetro);
          }
        });
    // Runs after all views and listeners are set, because it writes into those views.
    bindOrderDetails();

    // Quanetro data is requested only for order status id 7.
    if (feedOrder.getOrderstatusid() != null) {
      if (feedOrder.getOrderstatusid() == 7) {
        loadQuanetroData(feedOrder.getTaxiorderid());
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.payment_complainment_menu, menu);
    // getItem(1) needs the inflated menu to hold at least two items; the second one is hidden.
    menu.getItem(1).setVisible(false);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case android.R.id.home:
        // The toolbar home button closes the activity.
        finish();
        return true;
      case R.id.payCompMenu:
        {
          // After showing the not-paid dialog the case breaks, so the superclass handler still
          // runs and its result is returned.
          DialogHelper.showNotPaidDialog(feedOrder.getTaxiorderid(), this);

          break;
        }
    }

    return super.onOptionsItemSelected(item);
  }
    /**
     * Sends a score for the order: 1 from the like button, or -1 with a comment, reason map and
     * complaint flag from the remarks dialog. The reply is handled on the callback.
     */
    public void scorePassenger(Integer TaxiorderID, final Integer value, String comment, Map<String, String> items, boolean complaint, Context context){

      Call<ResponseModel> call = apiService.scorePassenger(TaxiorderID, value, comment, items, complaint);
      call.enqueue(new Callback<ResponseModel>() {
        @Override
        public void onFailure(Call<ResponseModel> call, Throwable t) {
          // A network failure shows the generic toast and reports a fixed "scorePassenger"
          // exception, without the real throwable.
          ToastUtils.showToast(getString(R.string.error_try_later));
          ErrorReporter.reportError(new Exception("scorePassenger"));
        }

        @Override
        public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
          // A non-200 code, an unsuccessful reply or a missing body all end in the generic error
          // toast.
          if((response.code() != 200) || (!response.isSuccessful()) || (response.body() == null) ){
            ToastUtils.showToast(getString(R.string.error_try_later));
            } else {
            ResponseModel responseModel = response.body();
            switch (responseModel.getCode()) {
              case "ERROR":
                ToastUtils.showToast(responseModel.getText());
                break;
              case "SUCCESS":
                // SUCCESS opens an alert with the server's text, or with the fixed thank-you text
                // when that text is null or empty. Codes other than ERROR and SUCCESS are ignored.
                DialogHelper.standartAlert(
                                DriverInfoOrderHistoryActivity.this,
                                responseModel.getText() != null && !responseModel.getText().equals("")
                                        ? responseModel.getText()
                                        : "Благодарим за оценку")
                        .show();
                break;
              default:
                break;
            }
          }
        }
      });
    }
}
