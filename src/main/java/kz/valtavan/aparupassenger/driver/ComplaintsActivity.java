/*
 * Collects a complaint about an order as free text and sends it to the server as a score of -2 for
 * the order id passed in the intent extras. The toolbar shows a white back arrow that closes the
 * screen. The submit button URL-encodes the trimmed text and runs SendComplaintTask, which sends
 * the session and token cookies read in onCreate. Once a response body is parsed, the task shows
 * the complaints_message toast, sets RESULT_OK and finishes, so the opening screen learns the
 * complaint was sent.
 */
package kz.valtavan.aparupassenger.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.andexert.library.RippleView;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.CoreProtocolPNames;

import java.io.InputStream;
import java.net.URLEncoder;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.ResponseModel;

import app.common.ErrorReporter;
import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.StreamUtils;
import app.common.ToastUtils;

public class ComplaintsActivity extends AppCompatActivity {
    private EditText complaintEdit = null;
    private RippleView moreButton = null;
    private ProgressDialog progressDialog = null;
    private PreferenceStore session = null;
    /**
     * Sent together in the Cookie header of each request; trimmed in onCreate when the stored
     * values are not null.
     */
    private String sessionCookie="";
    private String tokenCookie="";
    private String userAgent="";
    private ServerUrls api = new ServerUrls();
    private Gson gson = new Gson();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaints_valtavan);
        // Declared final so the click listener can read the order id from it; when the intent
        // carries no extras, clicking sends nothing.
        final Bundle extras = getIntent().getExtras();

        Toolbar toolbar;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle(getResources().getString(R.string.like2));
        // The back icon is tinted white with SRC_ATOP so it matches the white title text.
        final Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);

        session = new PreferenceStore(getApplication());
        sessionCookie = session.getSessionId();
        tokenCookie = session.getAtForm();
        userAgent = session.getUserAgent();

        if (sessionCookie != null)
            sessionCookie = sessionCookie.trim();

        if (tokenCookie != null)
            tokenCookie = tokenCookie.trim();

        complaintEdit = (EditText) findViewById(R.id.editText16);

        moreButton = (RippleView) findViewById(R.id.more);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String complaintText = ComplaintsActivity.this.complaintEdit
                        .getText().toString().trim();
                // Blank or whitespace-only input is ignored without any message.
                if (complaintText.length() == 0) {
                    return;
                }
                AsyncTask<String, Void, String> task = new SendComplaintTask();

                try {
                    if (extras != null) {
                        // For example, order 15 with text "late driver" becomes
                        // getScoreOrderWithRatingUrl(15, "-2", "late+driver"), since URLEncoder
                        // turns spaces into plus signs.
                        task.execute(api.getScoreOrderWithRatingUrl(extras.getInt("orderId"), "-2", URLEncoder.encode(complaintText, "UTF-8"))) ;
                    }
                } catch (Exception e) {
                    // Covers encoding errors and a failing execute; the report carries the text,
                    // the orderId extra, the user agent and the account id.
                    e.printStackTrace();
                    String accountId = session != null ? session.getAccountId() : "";
                    ErrorReporter.reportError(e, complaintText, extras.getString("orderId"), userAgent, accountId);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the screen without setting a result, so the caller gets
        // the default cancelled result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class SendComplaintTask extends AsyncTask<String, Void, String> {

        /**
         * Returns the response body on a successful status, and null on any other status or any
         * exception; exceptions are reported with the URL, user agent and account id.
         */
        protected String doInBackground(String... urls) {
            String jsonText;
            String url = urls[0];
            HttpClient httpClient = new DefaultHttpClient();
            try {

                //connect to HTTPS

                HttpPost httpPost = new HttpPost(url);
                // The request has no body, because the complaint text already travels in the URL.
                httpPost.addHeader("Cookie", sessionCookie + "; " + tokenCookie);
                httpPost.addHeader("Accept-Language", session.getLanguageOrDefault());
                httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (ErrorReporter.isSuccessfulResponse(httpResponse)) {
                    InputStream is = httpEntity.getContent();
                    jsonText = StreamUtils.readStream(is);
                    is.close();
                    httpEntity.consumeContent();
                    httpClient.getConnectionManager().shutdown();
                    return jsonText;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                String accountId = session != null ? session.getAccountId() : "";
                ErrorReporter.reportError(e, url, userAgent, accountId);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return null;
        }


        protected void onPostExecute(String jsonAnswer) {

            // Closes the non-cancelable dialog from onPreExecute before any toast or finish.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (jsonAnswer == null) {
                ToastUtils.showToast(getString(R.string.error_try_later));
            } else {
                // If parsing throws, answer keeps this empty model and the success branch below
                // still runs; Gson returns null only for an empty body or a JSON null.
                ResponseModel answer = new ResponseModel();
                try {
                    answer = gson.fromJson(jsonAnswer, ResponseModel.class);
                } catch	(Exception e) {
                    String accountId = session != null ? session.getAccountId() : "";
                    ErrorReporter.reportError(e, jsonAnswer, userAgent, accountId);
                }

                // Success here depends only on getting a non-null model; the response's code field
                // is not checked.
                if (answer != null) {
                    ToastUtils.showToast(getResources().getString(R.string.complaints_message));
                    // Prepare data intent
                    Intent intent = new Intent();
                    // Activity finished ok, return the data
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
            super.onPostExecute(jsonAnswer);
        }

        protected void onPreExecute() {
            // Created on every run and stored in the activity field so onPostExecute can dismiss
            // it.
            progressDialog = new ProgressDialog(ComplaintsActivity.this);
            progressDialog.setTitle(getString(R.string.complaints_title));
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            try {
                progressDialog.show();
            } catch (Exception e) {
                String accountId = session != null ? session.getAccountId() : "";
                ErrorReporter.reportError(e, userAgent, accountId);
            }
            super.onPreExecute();
        }
    }
}
