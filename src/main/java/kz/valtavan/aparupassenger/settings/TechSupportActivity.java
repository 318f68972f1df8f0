/*
 * Runs the support screen: FAQ, in-app chat, a copy-to-clipboard call row, social-media icons,
 * and, for drivers only, a Telegram chat and the office address with directions. Whether the user
 * is a driver comes from PreferenceStore.isDriver(). onCreate builds the toolbar, looks up views
 * by id, wires the row clicks, lets ButterKnife bind the icons and attaches the directions button.
 * Each onResume refreshes the unread counter, registers a local broadcast receiver the first time,
 * resets the social URLs to string-resource defaults and requests server links. The success
 * callback replaces those URLs and fills the office address and the coordinates that the navigator
 * dialog routes to.
 */
package kz.valtavan.aparupassenger.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;
import app.device.ClipboardUtils;
import app.device.MetricaEvents;

import java.util.concurrent.atomic.AtomicBoolean;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.OfficeAddressModel;
import kz.valtavan.aparupassenger.model.SocialLinksModel;
import kz.valtavan.aparupassenger.utils.AlertPlayer;
import kz.valtavan.aparupassenger.utils.NotificationHelper;
import kz.valtavan.aparupassenger.utils.WebViewActivity;

import app.common.LocaleWrapper;
import app.common.MapNavigator;
import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.common.ServerUrls;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class TechSupportActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Assigned near the end of onCreate. The navigator dialog and the MapNavigator calls read it,
     * and they run only on a click, after it is set.
     */
    protected Context activityContext;
    private TextView faqText, tgText, tgChatText, messageText, counterNumber, officeAddressText;
    private LinearLayout faqLayout, messageLayout, callLayout, tgLayout, directionLayout, tgChatLayout;
    /**
     * Stays null until the first onResume creates it. onDestroy unregisters it only when it is
     * non-null.
     */
    private TechSupportReceiver receiver = null;
    /**
     * Created in onCreate before bindViews, which calls isDriver on it, so that order must be
     * kept.
     */
    private PreferenceStore session = null;
    ServerUrls serverUrls = new ServerUrls();
    NotificationHelper notificationHelper = NotificationHelper.Companion.getInstance();
    AlertPlayer alertPlayer = AlertPlayer.Companion.getInstance();

    /**
     * Both start at 0.0 and are set only by a successful response with non-empty office text. If
     * directions are opened before that, the route is requested to 0.0, 0.0.
     */
    double officeLng, officeLat;

    /**
     * This field and the other three logo fields are filled by TechSupportActivity_ViewBinding
     * when ButterKnife.bind(this) runs in onCreate, and are null before then.
     */
    @BindView(R.id.inst_logo)
    ImageView mInstLogo;

    @BindView(R.id.tg_logo)
    ImageView mTgLogo;

    @BindView(R.id.tiktok_logo)
    ImageView mTiktokLogo;

    @BindView(R.id.yt_logo)
    ImageView mYtLogo;
    /**
     * Reset from string resources on every onResume and overwritten by a successful server
     * response. socialClick reads them when an icon is tapped.
     */
    private String instagramLink, telegramLink, tiktokLink, youtubeLink, telegramChatLink;

    //method for bind views
    public void bindViews() {
        // Must run after setContentView and after session is created, because the branch below
        // reads session.isDriver().
        faqText = findViewById(R.id.faqTxv);
        faqLayout = findViewById(R.id.faql);
        tgText = findViewById(R.id.tgTxv);
        tgChatText = findViewById(R.id.tgChatTxv);
        tgChatLayout = findViewById(R.id.tgChatLayout);
        messageText = findViewById(R.id.messageTxv);
        messageLayout = findViewById(R.id.messageLl);
        callLayout = findViewById(R.id.call_ll);
        counterNumber = findViewById(R.id.counterNumber);
        tgLayout = findViewById(R.id.tgLayout);

        officeAddressText = findViewById(R.id.tvOfficeAddressTitle);
        directionLayout = findViewById(R.id.getDirection);

        // Passengers lose the FAQ, Telegram, address, chat and directions rows. The driver branch
        // re-shows only FAQ and Telegram, so the address and directions keep their layout default,
        // and loadSocialLinks later decides the chat row.
        if (!session.isDriver()) {
            faqText.setVisibility(View.GONE);
            faqLayout.setVisibility(View.GONE);
            tgText.setVisibility(View.GONE);
            tgLayout.setVisibility(View.GONE);
            officeAddressText.setVisibility(View.GONE);
            tgChatLayout.setVisibility(View.GONE);
            tgChatText.setVisibility(View.GONE);
            directionLayout.setVisibility(View.GONE);
        } else {
            faqText.setVisibility(View.VISIBLE);
            faqLayout.setVisibility(View.VISIBLE);
            tgText.setVisibility(View.VISIBLE);
            tgLayout.setVisibility(View.VISIBLE);
        }
    }

    //method for set onClickListeners
    public void setClickListeners() {
        // Only these three rows go through onClick. The social icons are routed by the ButterKnife
        // binding, and the directions row by initDirectionButton.
        faqLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources this activity resolves come from the wrapped context, so LocaleWrapper
        // controls the language of every string loaded here.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Ids not listed below fall through the switch and do nothing.
        int id = v.getId();
        switch (id) {
            case R.id.faql:
                Intent faqIntent = new Intent(this, WebViewActivity.class);
                faqIntent.putExtra("title", "FAQ");
                faqIntent.putExtra("url", serverUrls.getFaqUrl());
                startActivity(faqIntent);
                break;
            case R.id.call_ll:
                // The call row does not dial. It only copies the support string resource to the
                // clipboard.
                ClipboardUtils.copyText(getResources().getString(R.string.support));
                break;
            case R.id.messageLl:
                Intent chatIntent = new Intent(this, ChatActivity.class);
                startActivity(chatIntent);
                break;
        }
    }

    /**
     * If the saved navigator matches one of the three known names, that route opens at once and no
     * dialog appears. Otherwise a dialog offers the three navigators, and a "remember" checkbox
     * decides whether the choice is stored.
     */
    private void showNavigatorDialog(View view) {
        final String navigator = session.getUserNav();
        // An AtomicBoolean lets the checkbox lambda change a value the row lambdas captured. Each
        // row reads it only at the moment it is tapped.
        final AtomicBoolean checkNav = new AtomicBoolean(false);
        if (navigator.equals(getString(R.string.twogis))){
            MapNavigator.openDgisRoute(officeLat, officeLng, activityContext, session);
            return;
        } else if (navigator.equals(getString(R.string.mapsme))) {
            MapNavigator.openMapsWithMeRoute(officeLat, officeLng, activityContext);
            return;
        } else if (navigator.equals(getString(R.string.aparutaxi))){
            MapNavigator.openRouteScreen(officeLat, officeLng, activityContext, 0);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        LayoutInflater inflaterPop = LayoutInflater.from(activityContext);
        View vPopup = inflaterPop.inflate(R.layout.navigator_list_alert, null);

        alertDialog.setView(vPopup);

        final TextView header = vPopup.findViewById(R.id.header);
        header.setText(R.string.path_to_support);
        header.setVisibility(View.VISIBLE);

        final TextView subHeader = vPopup.findViewById(R.id.subheader);
        subHeader.setText(R.string.pick_nav);

        final CheckBox rememberNav = vPopup.findViewById(R.id.rememberNav);
        rememberNav.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checkNav.set(isChecked);
        });

        final LinearLayout twoGisLayout = vPopup.findViewById(R.id.twoGisLayout);
        twoGisLayout.setOnClickListener(view1 -> {
            MetricaEvents.reportNavigatorOrderChoice(getString(R.string.twogis));

            // The choice is saved only when the 2GIS route reports success and the box is checked.
            // The dialog is dismissed either way.
            if (MapNavigator.openDgisRoute(officeLat, officeLng, activityContext, session)){
                if (checkNav.get())
                    session.setUserNav((getString(R.string.twogis)));
            }
            alertDialog.dismiss();
        });

        final LinearLayout mapsLayout = vPopup.findViewById(R.id.mapsmeLayout);
        mapsLayout.setOnClickListener(view12 -> {
            MetricaEvents.reportNavigatorOrderChoice(getString(R.string.mapsme));

            // Same rule as the 2GIS row: the preference is stored only when openMapsWithMeRoute
            // returns true.
            if (MapNavigator.openMapsWithMeRoute(officeLat, officeLng, activityContext)){
                if (checkNav.get())
                    session.setUserNav((getString(R.string.mapsme)));
            }

            alertDialog.dismiss();
        });

        final LinearLayout valtavanTaxiLayout = vPopup.findViewById(R.id.valtavanLayout);
        valtavanTaxiLayout.setOnClickListener(view13 -> {
            MetricaEvents.reportNavigatorOrderChoice(getString(R.string.aparutaxi));

            // This call's result is not checked, so the in-app choice is stored whenever the box
            // is checked.
            MapNavigator.openRouteScreen(officeLat, officeLng, activityContext, 0);
            if (checkNav.get())
                session.setUserNav((getString(R.string.aparutaxi)));
            alertDialog.dismiss();
        });

        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tech_support_layout);
        session = new PreferenceStore(getApplicationContext());

        // Keep-screen-on applies only to drivers who have the wake-lock setting on.
        if (session.isDriver()) {
            if (session.isWakeLock()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Drivers get the menu7 title and passengers get menu10.
        if (session.isDriver()) {
            toolbar.setTitle(getString(R.string.menu7));
        } else {
            toolbar.setTitle(getString(R.string.menu10));
        }
        setSupportActionBar(toolbar);

        //action bar back_button logic
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replaces the default up arrow. onOptionsItemSelected handles the tap by finishing the
        // activity.
        Drawable drawable = getResources().getDrawable(R.drawable.back_icon_new);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        toolbar.setTitleTextColor(getResources().getColor(R.color.dune));

        bindViews();
        setClickListeners();

        // Must follow setContentView, because the binding looks up the icon views in the inflated
        // content.
        ButterKnife.bind(this);

        activityContext = this;

        initDirectionButton();
    }

    @Override
    protected void onDestroy() {
        // The unregister call is wrapped so that a failure is reported with the receiver, and
        // super.onDestroy still runs afterwards.
        try {
            if (receiver != null) {
                LocalBroadcastManager.getInstance(TechSupportActivity.this).unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e, receiver);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button closes this screen instead of navigating to a parent
            // activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // Shows the stored count each time the screen returns. Broadcasts update it while the
        // receiver is registered.
        updateCounter();

        // Created and registered once, so that onDestroy unregisters the receiver that was
        // registered.
        if (receiver == null) {
            receiver = new TechSupportReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction("TECH_SUPPORT");

            LocalBroadcastManager.getInstance(TechSupportActivity.this).registerReceiver(receiver, filter);
        }

        // Defaults are restored on every resume, so if the request fails the icons open these
        // resource links. The chat link also falls back to the Telegram resource.
        instagramLink = getString(R.string.inst_logo);
        youtubeLink = getString(R.string.yt_logo);
        telegramLink = getString(R.string.tg_logo);
        tiktokLink = getString(R.string.url_tiktok_logo);
        telegramChatLink = getString(R.string.tg_logo);

        // The request is asynchronous, so the links above can be opened before it answers.
        loadSocialLinks();

        super.onResume();
    }

    @OnClick({R.id.inst_logo, R.id.tg_logo, R.id.tiktok_logo, R.id.yt_logo, R.id.tgChat_logo})
    public void socialClick(ImageView imageView) {
        // The url stays empty only when the tapped id matches no case, and then nothing is
        // launched.
        String url = "";
        switch (imageView.getId()) {
            case R.id.inst_logo:
                // Users with city id "550" get a separate Instagram resource link, ignoring any
                // server-loaded link. The break inside the nested if leaves the whole switch.
                if (session.getCityId() != null) {
                    if (session.getCityId().equals("550")) {
                        url = getString(R.string.inst_logo_semey);
                        break;
                    }
                }
                url = instagramLink;
                break;
            case R.id.yt_logo:
                url = youtubeLink;
                break;
            case R.id.tg_logo:
                url = telegramLink;
                break;
            case R.id.tiktok_logo:
                url = tiktokLink;
                break;
            case R.id.tgChat_logo:
                url = telegramChatLink;
                break;
        }
        if (!url.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    public void updateCounter(){
        // A stored count of "3" shows "+3". A null or "0" count hides the badge.
        if (session.getUnreadMessagesCount() != null && !session.getUnreadMessagesCount().equals("0")) {
            counterNumber.setText("+" + session.getUnreadMessagesCount());
            counterNumber.setVisibility(View.VISIBLE);
        } else {
            counterNumber.setVisibility(View.GONE);
        }
    }

    private void loadSocialLinks() {
        // The response handler's callbacks arrive on the thread that created it, here the main
        // thread, so they update views directly.
        ApiClient.sendSocialLinks(null, null, null, null, new TextHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // The same response text is parsed twice, once as social links and once as office
                // data. A failure in either parse is reported, and only that part is skipped.
                if (responseString != null) {
                    Log.d("ooo", responseString);
                    SocialLinksModel socialLinksModel = null;
                    OfficeAddressModel officeAddressModel = null;
                    try {
                        socialLinksModel = new Gson().fromJson(responseString, SocialLinksModel.class);
                    } catch (Exception e) {
                        ErrorReporter.reportError(e, responseString);
                    }

                    if (socialLinksModel != null) {
                        // The chat row is shown only to drivers whose response carries a non-empty
                        // driver_chat handle.
                        if (!session.isDriver()) {
                            tgChatLayout.setVisibility(View.GONE);
                            tgChatText.setVisibility(View.GONE);
                        } else {
                            if (socialLinksModel.getDriver_chat().isEmpty()){
                                tgChatLayout.setVisibility(View.GONE);
                                tgChatText.setVisibility(View.GONE);
                            } else {
                                tgChatLayout.setVisibility(View.VISIBLE);
                                tgChatText.setVisibility(View.VISIBLE);
                            }
                        }

                        // Each link is the base resource plus "/" plus the handle. TikTok instead
                        // appends "@" with no slash, so handle "abc" becomes the TikTok base
                        // followed by "@abc".
                        instagramLink = getString(R.string.inst_logo_base) + "/" + socialLinksModel.getInstagram();
                        youtubeLink = getString(R.string.yt_logo_base) + "/" + socialLinksModel.getYoutube();
                        telegramLink = getString(R.string.tg_logo_base) + "/" + socialLinksModel.getTelegram();
                        tiktokLink = getString(R.string.tiktok_logo_base) + "@" + socialLinksModel.getTiktok();
                        telegramChatLink = getString(R.string.tg_logo_base) + "/" + socialLinksModel.getDriver_chat();
                    }
                    try {
                        officeAddressModel = new Gson().fromJson(responseString, OfficeAddressModel.class);
                    } catch (Exception e) {
                        ErrorReporter.reportError(e, responseString);
                    }

                    if (officeAddressModel != null) {
                        String myText = officeAddressModel.getOfficeText();
                        // Empty office text hides the address and directions rows and leaves the
                        // coordinates unchanged.
                        if (!myText.isEmpty()) {
                            Spanned text = HtmlCompat.fromHtml(myText, 0);
                            // On API 24 and higher the HtmlCompat result is shown. Older versions
                            // parse the text with Html.fromHtml instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                officeAddressText.setText(text);
                            } else {
                                officeAddressText.setText(Html.fromHtml(myText));
                            }

                            officeLat = officeAddressModel.getOfficeCoord().getLat();
                            officeLng = officeAddressModel.getOfficeCoord().getLng();
                        } else {
                            officeAddressText.setVisibility(View.GONE);
                            directionLayout.setVisibility(View.GONE);
                        }
                    }

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Nothing is retried here. Switching the server affects only later requests, and
                // the links keep their resource defaults.
                ServerUrls.switchServer();
            }
        });
    }

    public void initDirectionButton() {
        directionLayout.setOnClickListener(view -> showNavigatorDialog(view));
    }

    /**
     * An inner class, so it can call updateCounter on this activity. It reacts only to
     * "TECH_SUPPORT" broadcasts whose extras have type "updateMessage".
     */
    public class TechSupportReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String action = intent.getAction();
            if (extras != null && action.equals("TECH_SUPPORT")) {
                if (extras.getString("type").equals("updateMessage")) {
                    updateCounter();
                }
            }
        }
    }
}
