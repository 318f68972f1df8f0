/*
 * Builds the phone-number rows for a feed order, each with the number underlined, the order's
 * photo, a blacklist icon and a favorite heart. Tapping the number or the call icon copies the
 * number to the clipboard, and tapping the photo opens the full-size picture. The block and heart
 * icons each open a confirmation dialog. Confirming the block sends the digits-only number through
 * ApiClient. Confirming the heart sends an add or del request through a Retrofit ApiService; on
 * SUCCESS it flips that row's favoriteStates flag, repaints the tapped heart and reloads the feed
 * orders.
 */
package app.driver;

import api.ApiClientProvider;
import api.ApiService;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;
import app.device.ClipboardUtils;
import app.device.FeedHelper;
import app.device.ImageUtils;

import app.common.ErrorReporter;
import app.common.FailureReporter;
import app.common.PicassoProvider;
import app.common.ResultCallback;
import app.common.ServerUrls;
import app.common.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.model.FeedOrderModel;
import kz.valtavan.aparupassenger.model.ResponseModel;

import retrofit2.Response;
import retrofit2.Call;

public class PhoneNumbersAdapter extends BaseAdapter {
    /**
     * favoriteStates is sized from this list once, in the constructor, so the list must not grow
     * afterwards or later rows would index past the flags.
     */
    private ArrayList<String> phoneNumbers;
    private Activity activity;
    /**
     * Source of the preview and full-size photo URLs; getView reads it for every row, so it must
     * not be null.
     */
    private FeedOrderModel feedOrder = null;
    private ServerUrls serverUrls = new ServerUrls();
    private Gson gson = new Gson();
    /**
     * Scratch value written by the click handlers just before a number is sent; each handler
     * overwrites it, so it carries nothing from one tap to the next.
     */
    private String phone;
    /**
     * One flag per row position, all starting from the constructor's favorite value. The favorite
     * dialog and its callback index this array by position, so every phone number has a flag.
     */
    private boolean[] favoriteStates;
    /**
     * Initial favorite state, applied to every row.
     */
    private boolean favorite;

    public PhoneNumbersAdapter(Activity _activity, ArrayList<String> _phoneNumbers, FeedOrderModel order, boolean _favorite) {
        activity = _activity;
        phoneNumbers = _phoneNumbers;
        feedOrder = order;
        favorite = _favorite;

        // Three numbers with a true favorite give the flags [true, true, true], so every heart
        // starts red.
        favoriteStates = new boolean[phoneNumbers.size()];
        Arrays.fill(favoriteStates, favorite);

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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(activity);

        if (convertView == null)
            convertView = inflater.inflate(R.layout.phone_numbers_list, parent, false);

        LinearLayout phoneNumberLayout = convertView.findViewById(R.id.phoneNumberLayout);
        TextView phoneNumberTextView = convertView.findViewById(R.id.phoneNumberTextView);
        ImageView callImageView = convertView.findViewById(R.id.callImageView);
        ImageView photoImageView = convertView.findViewById(R.id.photoImageView);
        ImageView blockImageView = convertView.findViewById(R.id.blockImageView);
        ImageView favIcon = convertView.findViewById(R.id.favIcon);

        SpannableString wordtoSpan = new SpannableString(phoneNumbers.get(position));
        wordtoSpan.setSpan(new UnderlineSpan(), 0, wordtoSpan.length(), 0);

        // TextUtils.concat keeps the spans of its arguments, so the underline survives the
        // concatenation with an empty string.
        phoneNumberTextView.setText(TextUtils.concat("", wordtoSpan));

        // Every row takes its heart colour from its favoriteStates entry. A favorite change
        // repaints only the tapped icon.
        if(favoriteStates[position]) {
            favIcon.setImageResource(R.drawable.ic_favorite_red);
        } else  favIcon.setImageResource(R.drawable.ic_favorite_gray);

        // load, placeholder, error, into
        if (feedOrder.getCp_preview() != null && feedOrder.getCp_preview().length() > 0)
            PicassoProvider.getInstance(activity).client.load(feedOrder.getCp_preview() != null && !feedOrder.getCp_preview().isEmpty() ? serverUrls.getBaseUrl() + feedOrder.getCp_preview() : null).placeholder(R.drawable.man).error(R.drawable.man).into(photoImageView);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three number views share one action, so a tap anywhere on the number area
                // copies it.
                switch(v.getId()) {
                    case R.id.phoneNumberLayout:
                    case R.id.phoneNumberTextView:
                    case R.id.callImageView:

                        phone = "";
                        String number = phoneNumbers.get(position);

                        // A null or empty number is not copied.
                        if (number != null && number.length() > 0)
                            ClipboardUtils.copyText(phoneNumbers.get(position));
                        break;

                    case R.id.photoImageView:
                        String imageUrl = feedOrder.getCp_full();
                        ImageUtils.showPhotoDialog(activity, imageUrl);

                        break;

                    case R.id.blockImageView:
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                        builder2.setMessage(activity.getString(R.string.add_phone_to_your_personal_blacklist));
                        builder2.setPositiveButton(activity.getResources().getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog, final int which) {
                                        phone = phoneNumbers.get(position);
                                        // Every run of non-digits is removed, so "+1 (555)
                                        // 010-2030" becomes "15550102030" before it goes to
                                        // addToBlacklist.
                                        phone = phone.replaceAll("\\D+","");
                                        phone = phone.trim();
                                        addToBlacklist(phone);
                                    }
                                });

                        builder2.setNegativeButton(activity.getResources().getString(R.string.search4),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.cancel();
                                    }
                                });
                        builder2.show();
                        break;

                    case R.id.favIcon:
                        // The tapped view is passed on so the heart can be repainted in place when
                        // the request succeeds.
                        showFavoriteDialog(position, v);

                        break;
                }
            }
        };

        // Only a real number gets the copy listeners and visible block and heart icons. Otherwise
        // the listeners are reset to null, so a recycled row cannot keep a previous number's
        // actions.
        if (!phoneNumbers.get(position).equals(activity.getString(R.string.phone_not_specified))) {
            phoneNumberLayout.setOnClickListener(onClickListener);
            callImageView.setOnClickListener(onClickListener);
            phoneNumberTextView.setOnClickListener(onClickListener);
            blockImageView.setVisibility(View.VISIBLE);
            favIcon.setVisibility(View.VISIBLE);

        } else {
            phoneNumberLayout.setOnClickListener(null);
            callImageView.setOnClickListener(null);
            phoneNumberTextView.setOnClickListener(null);
            blockImageView.setVisibility(View.GONE);
            favIcon.setVisibility(View.GONE);
        }

        // These three listeners are set on every row, the block and heart ones even when those
        // icons are hidden.
        photoImageView.setOnClickListener(onClickListener);
        blockImageView.setOnClickListener(onClickListener);
        favIcon.setOnClickListener(onClickListener);

        return convertView;
    }

    /**
     * The dialog text and the request type both follow the row's current flag: a favorite gets the
     * remove message and a del request, and any other row gets the add message and an add request.
     */
    private void showFavoriteDialog(int position, View view) {

            // The cast holds because only favIcon, an ImageView, reaches this method.
            ImageView icon = (ImageView)view;
            AlertDialog.Builder builderOk =
                    new AlertDialog.Builder(activity);

            if (favoriteStates[position]) {
                builderOk.setMessage(activity.getString(R.string.remove_fav_passenger));
            } else {
                builderOk.setMessage(activity.getString(R.string.add_fav_passenger));
            }

            builderOk.setPositiveButton(activity.getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            final DialogInterface dialog, final int which) {
                        // The number is reduced to digits the same way as for the blacklist.
                        phone = phoneNumbers.get(position);
                        phone = phone.replaceAll("\\D+","");
                        phone = phone.trim();
                        if(favoriteStates[position]) {
                            sendFavoriteRequest(phone, "del", icon, position);
                        } else {
                            sendFavoriteRequest(phone, "add", icon, position);
                        }

                    }
                });

        builderOk.setNegativeButton(activity.getResources().getString(R.string.search4),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                });

            builderOk.show();
    }

    /**
     * Builds a new Retrofit client with a fresh CompanionOrderApi.ApiSession on each call and
     * enqueues the request, so the reply arrives later through the callback below.
     */
    private void sendFavoriteRequest(String phone, String request, ImageView icon, int position) {


        ApiService service = ApiClientProvider.getClient(ServerUrls.apiUrl,
                new CompanionOrderApi.ApiSession()).create(ApiService.class);

        service.setFavorite(phone,request)
                .enqueue(new ResultCallback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                        // A null response or a null body() gives the generic error toast and
                        // leaves the flag and icon unchanged.
                        if (response == null || response.body() == null) {
                            ToastUtils.showToast(activity.getString(R.string.error_try_later));

                            return;
                        }

                        try {

                                // The flag is read again when the reply arrives and decides which
                                // way a SUCCESS flips it, so the flag and the icon always change
                                // together.
                                if (favoriteStates[position]) {
                                    // Any code other than SUCCESS leaves the flag and icon
                                    // unchanged; a body without a code or text key throws and
                                    // lands in the catch below.
                                    if (response.body().get("code").getAsString().equals("SUCCESS")) {
                                        favoriteStates[position] = false;
                                        icon.setImageResource(R.drawable.ic_favorite_gray);
                                        // The feed orders are reloaded after either an add or a
                                        // del succeeds.
                                        FeedHelper.loadFeedOrdersDefault();

                                        ToastUtils.showToast(response.body().get("text").getAsString());

                                    } else {

                                        ToastUtils.showToast(activity.getString(R.string.error_try_later));
                                    }
                                } else {
                                    if (response.body().get("code").getAsString().equals("SUCCESS")) {
                                        favoriteStates[position] = true;
                                        icon.setImageResource(R.drawable.ic_favorite_red);
                                        FeedHelper.loadFeedOrdersDefault();
                                        ToastUtils.showToast(response.body().get("text").getAsString());
                                    } else {

                                        ToastUtils.showToast(activity.getString(R.string.error_try_later));
                                    }
                                }

                        } catch (Exception e) {

                            // Errors while reading the reply are reported and shown as the generic
                            // error, and the flag stays as it was.
                            ErrorReporter.reportError(e);

                            ToastUtils.showToast(activity.getString(R.string.error_try_later));

                        }


                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // Network failures go only to FailureReporter; no toast is shown and the
                        // flag stays unchanged.
                        FailureReporter.report(this, call, t);
                    }
                });
    }

    private void addToBlacklist(String phone) {
        // Sends the digits-only number together with the activity and the adding_to_blacklist and
        // please_wait strings. A failure shows the generic error and switches server, and any
        // parsed reply shows the server's text whether or not it was SUCCESS.
        ApiClient.sendBanPhoneAdd(phone, activity, false, activity.getString(R.string.adding_to_blacklist), activity.getString(R.string.please_wait), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(activity.getString(R.string.error_try_later));

                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ResponseModel model = null;

                try {
                    model = gson.fromJson(responseString, ResponseModel.class);
                } catch (Exception e) {

                    // An unparseable reply is reported with its raw text and shows nothing to the
                    // user.
                    ErrorReporter.reportError(e, responseString);
                }

                if (model != null) {
                    if (model.getCode().equals("SUCCESS")) {
                        ToastUtils.showToast(model.getText());

                    } else{
                        ToastUtils.showToast(model.getText());
                    }
                }
            }
        });
    }
}
