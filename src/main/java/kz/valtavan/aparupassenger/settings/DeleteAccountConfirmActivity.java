/*
 * Confirms deletion of the account with an SMS code typed by the user. The OK item in the toolbar
 * sends the code through ApiClient; a SUCCESS reply sends a local "MAIN_ACTIVITY" broadcast of
 * type "logOutOfAccount" and closes the screen, while ERROR and ERROR_CODE replies show the
 * server's text. A failed request shows a generic error and calls ServerUrls.switchServer.
 */
package kz.valtavan.aparupassenger.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.ResponseModel;

import app.common.PreferenceStore;
import app.common.ToastUtils;
import app.common.ServerUrls;
import app.common.ErrorReporter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DeleteAccountConfirmActivity extends AppCompatActivity {


    /**
     * Filled by ButterKnife.bind in onCreate through the generated binding class; null before that
     * call.
     */
    @BindView(R.id.sms_edEditText)
    EditText smsEditText;

    @BindView(R.id.toolbar_progress_bar)
    ProgressBar toolbar_progress_bar;

    private MenuItem okMenuItem;

    private PreferenceStore prefs;

    private Gson gson= new Gson();

    private void logOut() {
        // A local broadcast only reaches receivers registered for "MAIN_ACTIVITY" in this process;
        // this screen closes right after sending it.
        Intent intent = new Intent("MAIN_ACTIVITY");

        intent.putExtra("type", "logOutOfAccount");

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account_confirm_activity);
        // Must follow setContentView, because the binding looks up the fields' views in the
        // inflated layout.
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.remove_account));
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        prefs =new PreferenceStore(this);





    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.ok_toolbar_menu, menu);
        // Kept after the menu is inflated, since the item only exists once onCreateOptionsMenu has
        // run.
        okMenuItem = menu.findItem(R.id.okButton);
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Up closes the screen without sending anything.
            case android.R.id.home:
                finish();
                return true;

            case R.id.okButton:
                // The typed text is sent as it is, empty included, each time OK is tapped.
                deleteAccount(smsEditText.getText().toString());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void deleteAccount(String sms){
        ApiClient.sendAccountDeleteConfirm(this, false, getString(R.string.loading),
                getString(R.string.please_wait), sms, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showToast(DeleteAccountConfirmActivity.this.getString(R.string.error_try_later));
                        ServerUrls.switchServer();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        ResponseModel responseModel=null ;
                        try {
                            // A parse failure is reported with the body and leaves responseModel
                            // null, so nothing is shown.
                            responseModel=gson.fromJson(responseString, ResponseModel.class);
                        }catch (Exception ex){
                            ErrorReporter.reportError(ex, responseString);
                        }

                        // Any other code, or a null model, gives no feedback and leaves the screen
                        // open.
                        if (responseModel!=null && responseModel.getCode().equals("SUCCESS")){
                            logOut();
                        }
                        else if(responseModel!=null && responseModel.getCode().equals("ERROR")){
                            ToastUtils.showToast(responseModel.getText());
                        }
                        else if(responseModel!=null && responseModel.getCode().equals("ERROR_CODE")){
                            ToastUtils.showToast(responseModel.getText());
                        }
                    }
                });

    }


}
