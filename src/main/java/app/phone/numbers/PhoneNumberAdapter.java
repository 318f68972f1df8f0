/*
 * Shows a user's phone numbers in a list, lets the user make one of them the main number or delete
 * one, and sends each choice to the server as a POST from a background task. getView binds each
 * row: the row background and the checkbox call setMainNumber, and the delete icon opens a
 * confirmation dialog that starts DeleteNumberTask. setMainNumber changes the ismain flags locally
 * first and records which row was main before. UpdateProfileTask then either writes the new main
 * phone into the stored driver profile or puts the flags back as they were. Both tasks use the
 * cookie, token and user agent read once in the constructor, and they share the one progressDialog
 * field that onPreExecute creates and onPostExecute dismisses.
 */
package app.phone.numbers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.DriverProfileModel;
import kz.valtavan.aparupassenger.model.PhoneObjectModel;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.StreamUtils;
import app.common.PreferenceStore;
import app.common.ToastUtils;
import app.common.ServerUrls;
import app.common.ErrorReporter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PhoneNumberAdapter extends BaseAdapter {
    public Activity activity;
    public LayoutInflater inflater = null;
    private ProgressDialog progressDialog = null;
    private PreferenceStore sessionPrefs = null;
    /**
     * The cookie and token are trimmed once here and are later joined as "cookie; token" in the
     * Cookie header of both requests.
     */
    private String cookie = null;
    private String token = null;
    private String userAgent = "";

    public List<PhoneObjectModel> phones;
    private ServerUrls phoneUrls = new ServerUrls();
    private Gson gson = new Gson();
    /**
     * Set when a row's delete icon is tapped and read again when the dialog's OK button fires.
     * DeleteNumberTask also copies it when the task is constructed.
     */
    private String selectedPhone = "";
    private RelativeLayout backgroundLayout = null;
    /**
     * These three fields point at the views of the row that getView bound most recently, not at
     * any fixed row.
     */
    private CheckBox checkBox = null;
    private TextView numberText = null;
    /**
     * The number sent in the latest set-main request. UpdateProfileTask.onPostExecute copies it
     * into the stored profile.
     */
    private String mainPhone = "";
    /**
     * Stays -1 when no row was main before the change, so rolling back then leaves every flag
     * false.
     */
    private int previousMainIndex = -1;

    public PhoneNumberAdapter(Activity activity, List<PhoneObjectModel> phones) {
        this.activity = activity;
        sessionPrefs = new PreferenceStore(this.activity);
        cookie = sessionPrefs.getSessionId();
        token = sessionPrefs.getAtForm();
        userAgent = sessionPrefs.getUserAgent();
        if (cookie != null) {cookie = cookie.trim();}
        if(token != null){ token = token.trim();}
        // A null list becomes an empty one, so getCount, getItem and the loops never see null.
        this.phones = phones == null ? new ArrayList<PhoneObjectModel>() : phones;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Marks the number at the given position as main and sends it to the server
    private void setMainNumber(int position){
        // A tap on the row that is already main sends no request.
        if(!phones.get(position).getIsmain()) {
            // After this loop exactly one entry has ismain true: the one at position.
            previousMainIndex = -1;
            for(int i = 0; i < phones.size(); i++){
                if(phones.get(i).getIsmain()){ previousMainIndex = i; }
                if(i == position){
                    phones.get(position).setIsmain(true);
                }else{
                    phones.get(i).setIsmain(false);
                }
            }
            // The rows are redrawn before the request, so the new choice shows at once. Example:
            // main at index 0 and a tap on index 2 gives previousMainIndex 0 and flags [false,
            // false, true].
            this.notifyDataSetChanged();
            mainPhone = phones.get(position).getPhone();
            // mainPhone must be assigned before execute, because onPostExecute reads it when the
            // response comes back.
            new UpdateProfileTask().execute(phoneUrls.getPhoneSetMainUrl(mainPhone));
        }else{
            // Clicking a CheckBox toggles it before onClick runs. This re-checks the checkBox
            // field, and the redraw sets every row's box from its ismain flag again.
            checkBox.setChecked(true);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Posts the set-main request. It returns the response body only for a successful response. For
     * a failed response or an exception it returns null, and then onPostExecute restores the
     * previous main number and dismisses the dialog.
     */
    private class UpdateProfileTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String data = "";
            String url = params[0];
            HttpClient client = new DefaultHttpClient();
            try {
                HttpPost httppost = new HttpPost(url);
                // Example: a session id "sid=a" and a token "t=b" give the header "sid=a; t=b".
                httppost.addHeader("Cookie", cookie + "; " + token);
                httppost.addHeader("Accept-Language", sessionPrefs.getLanguageOrDefault());
                client.getParams().setParameter("http.useragent", userAgent);
                HttpResponse response = client.execute(httppost);
                HttpEntity responseEntity = response.getEntity();
                // Only a response that ErrorReporter treats as successful is read. For any other
                // response the body is consumed and the method falls through to return null.
                if(ErrorReporter.isSuccessfulResponse(response)){
                    InputStream is = responseEntity.getContent();
                    data = StreamUtils.readStream(is);
                    is.close();
                    responseEntity.consumeContent();
                    client.getConnectionManager().shutdown();
                    return data;
                } else if (responseEntity != null) {
                    responseEntity.consumeContent();
                }
            } catch (Exception e) {
                e.printStackTrace();
                String accountId = sessionPrefs!=null ? sessionPrefs.getAccountId() : "";
                ErrorReporter.reportError(e, url, userAgent, accountId);
                return null;
            } finally {
                // Runs on every path, including the early returns, so the connection manager is
                // always shut down.
                client.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Stays false unless the server answers with code SUCCESS. A null result, unparsable
            // JSON or any other code all lead to the rollback below.
            boolean accepted = false;
            if (result != null) {
                ResponseModel response =  null;
                try {
                    response = gson.fromJson(result, ResponseModel.class);
                } catch (Exception e) {
                    String accountId = sessionPrefs!=null ? sessionPrefs.getAccountId() : "";
                    ErrorReporter.reportError(e, result, accountId);
                }
                if (response != null) {
                    if(response.getCode().equals("SUCCESS")){
                        accepted = true;
                        DriverProfileModel profile = null;
                        try {
                            // The profile is rewritten only when the stored JSON parses and
                            // already has a non-empty phone. Otherwise the stored profile is left
                            // untouched.
                            profile = gson.fromJson(sessionPrefs.getDriverProfile(), DriverProfileModel.class);
                        } catch (Exception e) {
                            ErrorReporter.reportError(e, sessionPrefs.getDriverProfile());
                        }
                        if(profile != null && profile.getPhone()!=null && profile.getPhone().length() > 0){
                            profile.setPhone(mainPhone);
                            profile.setPhones(phones);
                            sessionPrefs.setDriverProfile(gson.toJson(profile));
                        }
                    }
                    // The server's text is shown for every parsed response, whether it succeeded
                    // or not.
                    ToastUtils.showToast(response.getText());
                }
            }
            if (!accepted) {
                // Rollback example: previousMainIndex 0 turns flags [false, false, true] back into
                // [true, false, false].
                for(int i = 0; i < phones.size(); i++){ phones.get(i).setIsmain(i == previousMainIndex); }
                notifyDataSetChanged();
            }
            // This dismisses whichever dialog was last assigned to the shared field by an
            // onPreExecute.
            if (progressDialog.isShowing()) { progressDialog.dismiss(); }
            super.onPostExecute(result);
        }
        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it covers the list until the response is handled.
            // If show throws, the error is reported instead of thrown.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(activity.getString(R.string.loading_profile));
            progressDialog.setMessage(activity.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            try{ progressDialog.show();  } catch(Exception e){
                String accountId = sessionPrefs!=null ? sessionPrefs.getAccountId() : "";
                ErrorReporter.reportError(e,accountId);
            }
            super.onPreExecute();
        }
    }


    /**
     * Posts the delete request. On SUCCESS the profile screen gets the phones list without the
     * deleted number as JSON.
     */
    private class DeleteNumberTask extends AsyncTask<String, Void, String> {
        /**
         * Copied when the task is constructed, that is, when OK is pressed. A later tap on another
         * row's delete icon changes selectedPhone but not the number this task filters out.
         */
        private final String deletedPhone = selectedPhone;

        @Override
        protected String doInBackground(String... params) {
            String data = "";
            String url = params[0];
            HttpClient client = new DefaultHttpClient();
            try {
                HttpPost httppost = new HttpPost(url);
                httppost.addHeader("Cookie", cookie + "; " + token);
                httppost.addHeader("Accept-Language", sessionPrefs.getLanguageOrDefault());
                client.getParams().setParameter("http.useragent", userAgent);
                HttpResponse response = client.execute(httppost);
                HttpEntity responseEntity = response.getEntity();
                if(ErrorReporter.isSuccessfulResponse(response)){
                    InputStream is = responseEntity.getContent();
                    data = StreamUtils.readStream(is);
                    is.close();
                    responseEntity.consumeContent();
                    client.getConnectionManager().shutdown();
                    return data;
                } else if (responseEntity != null) {
                    responseEntity.consumeContent();
                }
            } catch (Exception e) {
                e.printStackTrace();
                String accountId = sessionPrefs!=null ? sessionPrefs.getAccountId() : "";
                ErrorReporter.reportError(e, url, userAgent, accountId);
                return null;
            } finally {
                client.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                ResponseModel response =  null;
                try {
                    response = gson.fromJson(result, ResponseModel.class);
                } catch (Exception e) {
                    String accountId = sessionPrefs!=null ? sessionPrefs.getAccountId() : "";
                    ErrorReporter.reportError(e, result, accountId);
                }

                if (response != null) {
                    if(response.getCode().equals("SUCCESS")){
                        // This broadcast carries "type" = "update" and the phones JSON. The
                        // adapter's own list is not changed here.
                        Intent i  = new Intent("PROFILE_FRAGMENT");
                        i.putExtra("type", "update");
                        // Example: with phones A, B, C and B deleted, the extra holds the JSON for
                        // [A, C].
                        List<PhoneObjectModel> remaining = new ArrayList<PhoneObjectModel>();
                        for (PhoneObjectModel p : phones) {
                            // When deletedPhone is null, no entry matches and every phone is kept.
                            if (deletedPhone == null || !deletedPhone.equals(p.getPhone())) { remaining.add(p); }
                        }
                        i.putExtra("phones", gson.toJson(remaining));
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                    }
                    // Sent for every parsed response, whether the code is SUCCESS or not, so the
                    // list screen can refresh.
                    Intent i  = new Intent("LIST_NUMBER_ACTIVITY");
                    i.putExtra("type", "update");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
                    ToastUtils.showToast(response.getText());
                    super.onPostExecute(result);
                }
            }
            // The dialog is dismissed on every path, including a null result or a response that
            // failed to parse.
            if (progressDialog.isShowing()) { progressDialog.dismiss(); }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(activity.getString(R.string.deleting_number));
            progressDialog.setMessage(activity.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            try{ progressDialog.show(); } catch(Exception e){
                String accountId = sessionPrefs!=null ? sessionPrefs.getAccountId() : "";
                ErrorReporter.reportError(e,accountId);
            }
            super.onPreExecute();
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused as is. A new row is inflated without a parent.
        if (convertView == null){vi = inflater.inflate(R.layout.choose_number_item, null);}
        numberText = vi.findViewById(R.id.numbersTextView);
        checkBox = vi.findViewById(R.id.checkBox);
        backgroundLayout = vi.findViewById(R.id.backgroundRelativeLayout);
        // The box is set from ismain each time the row is bound, which is why notifyDataSetChanged
        // is enough to bring the checkboxes back in line.
        checkBox.setChecked(phones.get(position).getIsmain());
        String phone_ = phones.get(position).getPhone();
        // Formats an 11-digit number as +7 (XXX) XXX-XX-XX
        if(phone_ != null && phone_.length()==11){
            // Example: "12345678901" becomes "+7 (234) 567-89-01". The first digit is dropped.
            // Numbers of any other length are shown unchanged.
            phone_ = "+7 (" + phone_.substring(1, 4) + ") " + phone_.substring(4, 7) + "-" + phone_.substring(7, 9) + "-" + phone_.substring(9, phone_.length());
            numberText.setText(phone_);
        }else{
            numberText.setText(phone_);
        }

        ImageView imgview = vi.findViewById(R.id.imageView17);
        imgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder negativeDialog = new AlertDialog.Builder( activity );
                String foramtedPhone = "";
                selectedPhone = phones.get(position).getPhone();
                if(selectedPhone != null) {
                    // Numbers shorter than 9 characters are shown as they are. Longer ones use the
                    // same pattern as the row text, so "1234567890" becomes "+7 (234) 567-89-0". A
                    // null number leaves the dialog without a title.
                    foramtedPhone = selectedPhone.length() < 9 ? selectedPhone : "+7 (" + selectedPhone.substring(1, 4) + ") " + selectedPhone.substring(4, 7) + "-" + selectedPhone.substring(7, 9) + "-" + selectedPhone.substring(9, selectedPhone.length());
                    negativeDialog.setTitle(ValtavanApplication.getContext().getString(R.string.delete_number)+ foramtedPhone+"?");
                }
                negativeDialog.setPositiveButton(activity.getResources().getString(R.string.OK),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // The delete URL is built from selectedPhone at the moment OK is pressed.
                        new DeleteNumberTask().execute(phoneUrls.getPhoneDeleteUrl(selectedPhone));
                    }
                });
                // The negative button only closes the dialog and sends no request.
                negativeDialog.setNegativeButton( activity.getResources().getString(R.string.search4), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
                negativeDialog.show();
            }
        });

        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final parameter captured when this row was bound, so a recycled
                // view takes its new position at the next getView call.
                setMainNumber(position);
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMainNumber(position);
            }
        });
        return vi;
    }

    public void updatePhones(List<PhoneObjectModel> phones_) {
        // Replaces the list reference itself. A null argument becomes an empty list, as in the
        // constructor.
        phones = phones_ == null ? new ArrayList<PhoneObjectModel>() : phones_;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return phones.size(); }

    @Override
    public Object getItem(int position) { return phones.get(position); }

    /**
     * The id is just the position, so a row's id changes when the list changes.
     */
    @Override
    public long getItemId(int position) { return position; }

}
