/*
 * Shows the user's balances and links to the money screens. Each resume posts a request, parses
 * the JSON reply into a BalanceModel and saves it to preferences. It then rebuilds the payment
 * menu rows, fills the summary cards and sends a local "DRIVER_FRAGMENT" broadcast. Two
 * RecyclerViews share one BalanceAdapter callback, onItemClick, which uses the clicked row's title
 * resource to pick an action: a web page from ServerUrls, a transfer or report screen, or the
 * external app launcher. onClick handles the fixed buttons in the same way. onCreate must bind the
 * views and adapters before onResume triggers loadBalance, and the balance field read by
 * openNonCashTransfer is set only by a successful load.
 */
package kz.valtavan.aparupassenger.balance;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;
import app.device.FeedHelper;

import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ToastUtils;

import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.BalanceModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.utils.NotificationHelper;
import kz.valtavan.aparupassenger.utils.WebViewActivity;

/**
 * Despite the name, this is an activity. It is the click listener for its own views and the row
 * listener for both adapters, so `this` is passed to each of them.
 */
public class BalanceFragment extends AppCompatActivity implements View.OnClickListener, BalanceAdapter.OnItemClickListener {

    /**
     * Set to this in onCreate and used as the Context for intents and LocalBroadcastManager, so it
     * is null until onCreate runs.
     */
    protected FragmentActivity activity;
    private ProgressDialog progressDialog = null;
    /**
     * Created in onCreate. It is read for the driver and wake-lock flags and the city id, and
     * written with the serialized balance after each successful load.
     */
    private PreferenceStore session = null;
    private Gson gson = new Gson();
    /**
     * Holds the last model that parsed to non-null. It stays null until the first successful
     * response and is not cleared when a later request fails.
     */
    private BalanceModel balance = null;
    private TextView balanceTextView = null;
    private TextView bonusBalanceTextView = null;
    private TextView undistributedPayTextView = null;
    private TextView cashlessTextView = null;
    private TextView w1LinkTextView = null;
    private TextView w1ChangeCardTextView = null;
    private Button rechargeButton = null;

    private String cityId = null;
    private Button transferButton = null;
    private Button incomeButton = null;
    private LinearLayout bonusBalanceLayout;
    private Button balanceReportButton = null;
    private Button cashlessPaymentButton = null;
    private CardView cashlessCardView;
    private CardView w1CardView;
    private ProgressBar firstProgressBar;
    private ProgressBar secondProgressBar;
    /**
     * The two request codes let onActivityResult tell which screen a result came from.
     */
    private final int transferRequestCode = 1;
    private final int nonCashTransferRequestCode = 2;
    /**
     * Shared by reference with paymentsAdapter. It is cleared and refilled on every successful
     * load and then handed to setItems.
     */
    ArrayList<BalanceMenuItem> balanceItems = new ArrayList<>();
    /**
     * Filled once in onCreate and never rebuilt, so the report rows do not depend on the balance.
     */
    ArrayList<BalanceMenuItem> reportItems = new ArrayList<>();

    /**
     * Starts false and gates whether openW1App tries the store links when the target app is not
     * installed.
     */
    private boolean marketEnabled = false;
    private LinearLayout undistributedLayout;

    private RecyclerView paymentsRecycler;
    BalanceAdapter paymentsAdapter;
    private RecyclerView reportsRecycler;
    BalanceAdapter reportsAdapter;
    private TextView cashlessHintTextView;

    /**
     * Supplies the request code used for every PendingIntent built in openW1App.
     */
    NotificationHelper notificationHelper;

    /**
     * Fetches the helper singleton at construction, so it is ready before onCreate and before any
     * click.
     */
    public BalanceFragment() {
        notificationHelper = NotificationHelper.Companion.getInstance();
    }


    /**
     * Only appends, so the caller must clear balanceItems first. Row order is fixed: a header at
     * position 0, which onItemClick ignores, then the order balance, the optional rows and, always
     * last, the badges row. The ru-RU format groups thousands and uses a decimal comma, so 12500.5
     * shows as 12 500,5.
     */
    private void buildBalanceItems(BalanceModel balanceModel){
        balanceItems.add(new BalanceMenuItem(R.string.menu5, getString(R.string.menu5), null));
        Format nf = NumberFormat.getInstance(new Locale("ru", "RU"));
        String tempFormatted = nf.format(balanceModel.getBalance());
        // The order balance row is always present and is the only row tagged "order_balance".
        balanceItems.add( new BalanceMenuItem(R.string.orders_balance,getString(R.string.orders_balance),
                getString(R.string.unit,tempFormatted),"order_balance"));
        // The bonus value is formatted before the check, but the row appears only when the bonus
        // is above zero, so a bonus of 0 adds nothing.
        tempFormatted = nf.format(balanceModel.getBonus());
        if(balanceModel.getBonus() > 0){
            balanceItems.add(new BalanceMenuItem(R.string.bonus_balance,getString(R.string.bonus_balance),
                    getString(R.string.tg, tempFormatted)));
        }
        balanceItems.add(new BalanceMenuItem(R.string.balance_transfer_item,getString(R.string.balance_transfer_item),
                null));
        // The free order count is concatenated as a plain string with no locale formatting, and
        // the row appears only for a positive count.
        if(balanceModel.getFreeorders() > 0){
            balanceItems.add( new BalanceMenuItem(R.string.free_orders_item, getString(R.string.free_orders_item),
                    getString(R.string.unit_1,balanceModel.getFreeorders() + "")));}
        // The test is non-zero, so a negative undistributed balance also gets a row. For example,
        // -50 adds a row here, but the summary card in loadBalance stays hidden because it needs a
        // value above zero.
        if (balanceModel.getUndistributedbalance() != 0) {
            String undistributedBalanceFormatted = nf.format(balanceModel.getUndistributedbalance());
            balanceItems.add(new BalanceMenuItem(R.string.cashless, getString(R.string.cashless),
                    getString(R.string.tg, undistributedBalanceFormatted)));
        }
        // Formatted unconditionally, but the row is only added for a positive corporate amount.
        String cashlessCorpFormatted = nf.format(balanceModel.getCashless_corp());
        if(balanceModel.getCashless_corp()>0){
            balanceItems.add(new BalanceMenuItem(R.string.get_corporate_cashless,getString(R.string.get_corporate_cashless),
                    getString(R.string.tg, cashlessCorpFormatted)));
        }
        // getCashless is boxed, so null is checked first, and a null value adds no row.
        if(balanceModel.getCashless() != null && balanceModel.getCashless() > 0){
            String cashlessFormated = nf.format(balanceModel.getCashless());
            balanceItems.add(new BalanceMenuItem(R.string.get_cashless,getString(R.string.get_cashless),
                    getString(R.string.tg, cashlessFormated)));
        }
        // The subtitle is the raw wallet id, not a formatted amount. The row is tagged "wallet1"
        // and added only for a non-empty id.
        if (balanceModel.getWalletId() != null && !balanceModel.getWalletId().isEmpty()) {
            balanceItems.add(new BalanceMenuItem(R.string.wallet,getString(R.string.wallet),
                    balanceModel.getWalletId(),"wallet1"));
        }
        // The hints row follows if any of the three cashless sources is present. For example, a
        // wallet id with zero cashless amounts still adds it.
        if ((balanceModel.getCashless() != null && balanceModel.getCashless() > 0) || balanceModel.getCashless_corp() > 0 ||
                (balanceModel.getWalletId() != null && !balanceModel.getWalletId().isEmpty())) {
            balanceItems.add(new BalanceMenuItem(R.string.cashless_hints, getString(R.string.cashless_hints),
                    null));
        }

        String paymentDetailsSubtitle = null;

        // The boxed value may be null. Only a positive amount adds the payment row, with the
        // formatted amount as its subtitle.
        if (balanceModel.getCashless_balance_qw() != null && balanceModel.getCashless_balance_qw() > 0) {
            paymentDetailsSubtitle = nf.format(balanceModel.getCashless_balance_qw());
            balanceItems.add(new BalanceMenuItem(R.string.cashless_payment, getString(R.string.cashless_payment),
                    paymentDetailsSubtitle));
        }



        // Defaults to "0" when badges are absent, so the badges row always has a subtitle.
        // intValue() keeps only the integer part.
        String badgesStr = "0";
        if(balanceModel.getBadges() != null){
            badgesStr = String.valueOf(balanceModel.getBadges().intValue());
        }

        // Stays null when no sale value is present and is carried as the row's extraTag.
        String saleStr = null;
        if (balanceModel.getBadgesSale() != null) {
            saleStr = String.valueOf(balanceModel.getBadgesSale().intValue());
        }
        balanceItems.add(new BalanceMenuItem(R.string.badges_balance,getString(R.string.badges_balance),
                badgesStr,"sale", saleStr));
        Log.d("TES","TEST");
    }
    /**
     * Index 0 is a header row, which onItemClick skips through its position > 0 check. The three
     * actionable rows follow. Calling this again would append duplicates.
     */
    private void buildReportItems(){
        reportItems.add(new BalanceMenuItem(R.string.отчеты,getString(R.string.отчеты),
                null));
        reportItems.add(new BalanceMenuItem(R.string.report_balance,getString(R.string.report_balance),
                null));
        reportItems.add(new BalanceMenuItem(R.string.report_income,getString(R.string.report_income),
                null));
        reportItems.add(new BalanceMenuItem(R.string.qiwi_wallet,getString(R.string.qiwi_wallet),
                null));
    }



    /**
     * The adapter starts with the still-empty balanceItems. Rows appear only after loadBalance
     * calls setItems. The "paymentMenu" tag comes back in onItemClick to select balanceItems. Each
     * call adds another divider decoration, so this runs once, from onCreate.
     */
    private void setupPaymentsMenu(){
        final LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        paymentsRecycler.setLayoutManager(manager);
        paymentsAdapter = new BalanceAdapter(balanceItems, this, "paymentMenu");
        paymentsRecycler.addItemDecoration(new DividerDecoration(getResources().getDrawable(R.drawable.divider)));
        paymentsRecycler.setAdapter(paymentsAdapter);
    }
    /**
     * Any tag other than "paymentMenu" makes onItemClick read reportItems, so "reportsMenu" routes
     * clicks to the report list. buildReportItems has already filled that list when this runs.
     */
    private void setupReportsMenu(){
        final LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        reportsRecycler.setLayoutManager(manager);
        reportsAdapter = new BalanceAdapter(reportItems, this, "reportsMenu");
        reportsRecycler.addItemDecoration(new DividerDecoration(getResources().getDrawable(R.drawable.divider)));
        reportsRecycler.setAdapter(reportsAdapter);
    }

    /**
     * Hides every value view and shows both spinners until a response arrives. The views are
     * switched back only in the success branch when parsing produced a model; a failed request or
     * parse hides the spinners.
     */
    private void loadBalance() {
        balanceTextView.setVisibility(View.GONE);
        bonusBalanceTextView.setVisibility(View.GONE);
        undistributedLayout.setVisibility(View.GONE);
        bonusBalanceLayout.setVisibility(View.GONE);
        w1CardView.setVisibility(View.GONE);
        cashlessCardView.setVisibility(View.GONE);
        firstProgressBar.setVisibility(View.VISIBLE);
        secondProgressBar.setVisibility(View.VISIBLE);
        // The transfer screen reads the balance stored below, so it opens only after a load.
        transferButton.setEnabled(false);

        // Both callbacks change views directly. Each new load first hides the cards, so values
        // from an earlier load do not linger while the request is pending.
        ApiClient.sendPlainPost(null, null, null, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(getString(R.string.error_try_later));
                firstProgressBar.setVisibility(View.GONE);
                secondProgressBar.setVisibility(View.GONE);
                // Called after any failed request, before the next load, which happens on the next
                // resume.
                ServerUrls.switchServer();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A null body only shows the toast. The spinners and hidden views stay as set
                // above until the next load.
                if (responseString == null) {
                    ToastUtils.showToast(getString(R.string.error_try_later));
                } else {
                    try {
                        // Malformed JSON throws here and is only reported. The balance field then
                        // keeps whatever the last successful load put there, and nothing is saved
                        // or redrawn from that older model.
                        balance = gson.fromJson(responseString, BalanceModel.class);
                    } catch (Exception e) {
                        ErrorReporter.reportError(e, responseString);
                        ToastUtils.showToast(getString(R.string.error_try_later));
                        firstProgressBar.setVisibility(View.GONE);
                        secondProgressBar.setVisibility(View.GONE);
                        return;
                    }

                    // A null model skips the whole block: nothing is saved, no rows are built and
                    // no broadcast is sent.
                    if (balance != null) {
                        // The model is saved before the views are touched, so readers of the
                        // stored balance see the new value even if a later step throws.
                        session.setDriverBalance2(gson.toJson(balance));
                        transferButton.setEnabled(true);
                        // Cleared before rebuilding because buildBalanceItems only appends.
                        // Without this, each resume would add another copy of every row.
                        balanceItems.clear();
                        buildBalanceItems(balance);
                        paymentsAdapter.setItems(balanceItems);
                        balanceTextView.setVisibility(View.VISIBLE);
                        bonusBalanceTextView.setVisibility(View.VISIBLE);
                        firstProgressBar.setVisibility(View.GONE);
                        secondProgressBar.setVisibility(View.GONE);
                        // The summary uses the value's plain string form, not the ru-RU grouping
                        // used in the menu rows, so 12500.5 reads 12500.5 here.
                        balanceTextView.setText(String.format(getString(R.string.unit), "" + balance.getBalance()));

                        // The bonus layout was hidden at the start of the load, so it stays hidden
                        // unless the new bonus is above zero.
                        if (balance.getBonus() > 0){
                            bonusBalanceLayout.setVisibility(View.VISIBLE);
                            bonusBalanceTextView.setText(String.format(getString(R.string.unit), "" +  balance.getBonus()));
                        }


                        // Needs a strictly positive amount, unlike the menu row, which accepts any
                        // non-zero value.
                        if (balance.getUndistributedbalance() > 0) {
                            undistributedLayout.setVisibility(View.VISIBLE);
                            undistributedPayTextView.setText(String.format(getString(R.string.tg), "" + balance.getUndistributedbalance()));
                        }
                        if (balance.getWalletId() != null && !balance.getWalletId().isEmpty()) {
                            w1CardView.setVisibility(View.VISIBLE);
                            w1LinkTextView.setText(balance.getWalletId());
                        }

                        // getCashless is boxed, so null is checked first, as in buildBalanceItems.
                        if (balance.getCashless() != null && balance.getCashless() > 0) {
                            cashlessCardView.setVisibility(View.VISIBLE);
                            cashlessTextView.setText(String.format(getString(R.string.tg), "" + balance.getCashless()));
                        }
                        // Sent only after a successful parse, to receivers registered for the
                        // "DRIVER_FRAGMENT" action. The "type" extra tells them which update to
                        // apply.
                        Intent intent = new Intent("DRIVER_FRAGMENT");
                        intent.putExtra("type", "update_driver_fragment_view");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                }
            }
        });
    }

    /**
     * Passes no extras. The result returns to onActivityResult under transferRequestCode.
     */
    private void openTransfer() {
        Intent intent = new Intent(activity, MoneyTransactionActivity.class);
        startActivityForResult(intent, transferRequestCode);
    }

    /**
     * Reads the balance field, so it needs a completed load. Its two entry points, the
     * undistributed card and the cashless row, appear only after a load has set balance.
     */
    private void openNonCashTransfer() {
        Intent intent = new Intent(activity, NonCashTransactionActivity.class);
        intent.putExtra("nonCashBalance", balance.getUndistributedbalance().doubleValue());
        startActivityForResult(intent, nonCashTransferRequestCode);
    }

    /**
     * Both preference flags must be true. The keep-screen-on flag applies to this window only
     * while it is showing.
     */
    private void keepScreenOnIfAllowed() {
        if (session.isDriver() && session.isWakeLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Launches the app with the named package through a PendingIntent sent right away, not through
     * startActivity. If the package has no launch intent, it falls back to a market URI and then a
     * web store page, and only when marketEnabled is true; otherwise nothing opens. Every
     * PendingIntent reuses the helper's request code, so the system can match it to an existing
     * one with an equal intent.
     */
    private void openW1App() {
        Intent mainIntent = getPackageManager().getLaunchIntentForPackage("com.w1.android");
        PendingIntent contentIntent = null;
        if (mainIntent != null) {
            // FLAG_IMMUTABLE exists only from API 23 (M), so older releases use
            // FLAG_UPDATE_CURRENT instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    contentIntent = PendingIntent.getActivity(
                            ValtavanApplication.getContext(),
                            notificationHelper.getAuctionStartNotificationId(),
                            mainIntent,
                            PendingIntent.FLAG_IMMUTABLE);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, "Error PendingIntent 102");
                }
            } else {
                contentIntent = PendingIntent.getActivity(
                        ValtavanApplication.getContext(),
                        notificationHelper.getAuctionStartNotificationId(),
                        mainIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // contentIntent is null only if creation threw on the M+ branch. In that case nothing
            // is launched, and the error has already been reported.
            if (contentIntent != null)
                try {
                    contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
        } else {
            try {
                // With marketEnabled false, the not-installed case ends here without opening
                // anything.
                if (marketEnabled) {
                    PendingIntent marketPendingIntent = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            marketPendingIntent = PendingIntent.getActivity(
                                    ValtavanApplication.getContext(),
                                    notificationHelper.getAuctionStartNotificationId(),
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.w1.android")),
                                    PendingIntent.FLAG_IMMUTABLE);
                        } catch (Exception e) {
                            ErrorReporter.reportError(e, "Error PendingIntent 102");
                        }
                    } else {
                        marketPendingIntent = PendingIntent.getActivity(
                                ValtavanApplication.getContext(),
                                notificationHelper.getAuctionStartNotificationId(),
                                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.w1.android")),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    if (marketPendingIntent != null) {
                        marketPendingIntent.send();
                    }
                }
            } catch (ActivityNotFoundException | PendingIntent.CanceledException anfe) {
                // Market app unavailable: fall back to the Play Store web page
                try {
                    // The web fallback is gated by the same flag and builds the same kind of
                    // PendingIntent, only with an https store URL.
                    if (marketEnabled) {
                        PendingIntent marketWebIntent = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            try {
                                marketWebIntent = PendingIntent.getActivity(
                                        ValtavanApplication.getContext(),
                                        notificationHelper.getAuctionStartNotificationId(),
                                        new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=com.w1.android")),
                                        PendingIntent.FLAG_IMMUTABLE);
                            } catch (Exception e) {
                                ErrorReporter.reportError(e, "Error PendingIntent 102");
                            }
                        } else {
                            marketWebIntent = PendingIntent.getActivity(
                                    ValtavanApplication.getContext(),
                                    notificationHelper.getAuctionStartNotificationId(),
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.w1.android")),
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        if (marketWebIntent != null) {
                            marketWebIntent.send();
                        }
                    }
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both request codes compare the "transaction" extra with "success" only when the extra is
     * present. The refreshed balance comes from onResume, which runs again after the started
     * screen returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == transferRequestCode) {
                    if (data.getStringExtra("transaction") != null) {
                        boolean result = data.getStringExtra("transaction").equals("success");
                    }
                } else if (requestCode == nonCashTransferRequestCode) {
                    if (data.getStringExtra("transaction") != null) {
                        boolean result = data.getStringExtra("transaction").equals("success");
                    }
                }
                break;
            case RESULT_CANCELED:
                break;
        }
    }

    /**
     * Dispatches on view id. Only the views registered in onCreate reach this method, and any
     * other id falls to default.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rechargeBal: {
                Intent replenish = new Intent(this, WebViewActivity.class);
                replenish.putExtra("title",getResources().getString(R.string.recharge_the_balance));
                // Uses getReplenishmentBalanceUrl, while the order balance row in onItemClick uses
                // getReplenishmentBalanceLink.
                replenish.putExtra("url",new ServerUrls().getReplenishmentBalanceUrl());
                startActivity(replenish);
                break;
            }
            case R.id.cashless_hint: {
                bundle = new Bundle();
                // Opens the same page and title as the cashless hints row in onItemClick.
                String targetUrl = new ServerUrls().getDetailsPageUrl();
                bundle.putString("url", targetUrl);
                bundle.putString("title", getString(R.string.cashless_hints));
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case R.id.balanceReport:{
                intent = new Intent(activity, ReportBalanceActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.getCashlessPayment:{
                Intent walletLink = new Intent(this, WebViewActivity.class);
                walletLink.putExtra("title",getResources().getString(R.string.получение_денег));
                // Same URL as the change card link below; only the screen title differs.
                walletLink.putExtra("url",new ServerUrls().getWalletLinkStartUrl());
                startActivity(walletLink);
                break;
            }
            case R.id.transferButton:
                // Goes through openTransfer so the result comes back with transferRequestCode.
                openTransfer();
                break;
            case R.id.undistributedLayout:
                // Goes through openNonCashTransfer so the result comes back with
                // nonCashTransferRequestCode.
                openNonCashTransfer();
                break;
            case R.id.incomeButton:{
                intent = new Intent(activity, IncomeStatisticsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.w1LinkTextView:
                openW1App();
                break;
            case R.id.w1ChangeCardTextView:
                Intent walletLink = new Intent(this, WebViewActivity.class);
                walletLink.putExtra("title",getResources().getString(R.string.смена_кошелька));
                walletLink.putExtra("url",new ServerUrls().getWalletLinkStartUrl());
                startActivity(walletLink);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the layout must be set before any findViewById, the session must exist before
     * keepScreenOnIfAllowed reads it, and both recyclers must be found before their setup methods
     * run. The balance list stays empty here; onResume fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        activity = this;
        setContentView(R.layout.balance);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null because setSupportActionBar was just given the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.balance_manage));
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        // Tints the back icon white before it becomes the up indicator.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);

        session = new PreferenceStore(activity);
        keepScreenOnIfAllowed();
        cityId = session.getCityId();
        // The stored city id may be null, so it is trimmed only when present.
        if(cityId!=null){
            cityId = cityId.trim();
        }

        balanceTextView = (TextView) findViewById(R.id.balanceTextView);
        bonusBalanceTextView = (TextView) findViewById(R.id.bonusBalanceTextView);
        undistributedPayTextView = (TextView) findViewById(R.id.undistributedPayTextView);
        cashlessTextView = (TextView) findViewById(R.id.cashlessTextView);
        balanceReportButton = (Button) findViewById(R.id.balanceReport);
        cashlessPaymentButton = (Button) findViewById(R.id.getCashlessPayment);
        transferButton = (Button) findViewById(R.id.transferButton);
        incomeButton = (Button) findViewById(R.id.incomeButton);
        w1LinkTextView = (TextView) findViewById(R.id.w1LinkTextView);
        w1ChangeCardTextView = (TextView) findViewById(R.id.w1ChangeCardTextView);
        undistributedLayout = (LinearLayout) findViewById(R.id.undistributedLayout);
        cashlessCardView = (CardView) findViewById(R.id.cashlessCardView);
        w1CardView = (CardView) findViewById(R.id.w1CardView);
        bonusBalanceLayout = (LinearLayout) findViewById(R.id.bonusBalanceLayout);
        firstProgressBar = (ProgressBar)findViewById(R.id.pd1);
        secondProgressBar = (ProgressBar)findViewById(R.id.pd2);
        rechargeButton = findViewById(R.id.rechargeBal);
        cashlessHintTextView = findViewById(R.id.cashless_hint);


        balanceReportButton.setOnClickListener(this);
        cashlessPaymentButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);
        incomeButton.setOnClickListener(this);
        w1LinkTextView.setOnClickListener(this);
        w1ChangeCardTextView.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        cashlessHintTextView.setOnClickListener(this);
        undistributedLayout.setOnClickListener(this);
        // ORs the underline flag in, so paint flags already set on the links are kept.
        w1LinkTextView.setPaintFlags(w1LinkTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        w1ChangeCardTextView.setPaintFlags(w1ChangeCardTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        paymentsRecycler = findViewById(R.id.paymentsOptions);
        // Turns off nested scrolling for the reports list, so it does not take part in nested
        // scroll gestures with a scrolling parent.
        reportsRecycler = findViewById(R.id.reportsOptions); reportsRecycler.setNestedScrollingEnabled(false);
        setupPaymentsMenu();
        buildReportItems();
        setupReportsMenu();
    }

    /**
     * Any exception from dismissing the dialog is reported and swallowed, so super.onDestroy
     * always runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply finishes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reloads on every return to the foreground, including after a transfer screen closes, so the
     * shown balances follow the server.
     */
    @Override
    public void onResume() {
        loadBalance();

        super.onResume();
    }

    /**
     * Calls FeedHelper.loadBalance each time this screen stops being visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        FeedHelper.loadBalance();
    }

    /**
     * Both lists must be non-empty, so before the first successful load, clicks on report rows are
     * also ignored. Position 0 is the header in each list and is skipped. For example, tag
     * "reportsMenu" at position 2 selects reportItems[2], report_income, which opens
     * IncomeStatisticsActivity.
     */
    @Override
    public void onItemClick(int position, String tag) {
        ArrayList<BalanceMenuItem> source;
        if(balanceItems.size() > 0 && reportItems.size() >0){
             Intent intent = null;
             Bundle bundle = null;
            if(position > 0){
                if(tag.equals("paymentMenu")){
                    source = balanceItems;
                }else{
                    source = reportItems;
                }
                // The action is chosen by title resource. Rows with no case here, such as the
                // headers and free orders, do nothing.
                switch (source.get(position).getTitleRes()){
                    case R.string.orders_balance:{
                         intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("title", getResources().getString(R.string.recharge_the_balance));
                        // Opens getReplenishmentBalanceLink, a different getter from the recharge
                        // button's getReplenishmentBalanceUrl.
                        intent.putExtra("url",new ServerUrls().getReplenishmentBalanceLink());
                        startActivity(intent);
                        break;
                    }
                    case R.string.bonus_balance:{
                         intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("title",getResources().getString(R.string.bonus_balance));
                        intent.putExtra("url",new ServerUrls().getBonusViewUrl());
                        startActivity(intent);
                        break;
                    }
                    case R.string.balance_transfer_item:{
                        openTransfer();
                        break;
                    }
                    case R.string.cashless:{
                        // Reached only through the undistributed row, which exists only after a
                        // load has set balance.
                        openNonCashTransfer();
                        break;
                    }
                    case R.string.get_cashless:{
                         intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("title",getResources().getString(R.string.получение_денег));
                        intent.putExtra("url",new ServerUrls().getWalletLinkStartUrl());
                        startActivity(intent);
                        break;
                    }
                    case R.string.get_corporate_cashless:{
                         intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("title",getResources().getString(R.string.get_corporate_cashless));
                        intent.putExtra("url",new ServerUrls().getCashlessCorpOrdersUrl());
                        startActivity(intent);
                        break;
                    }
                    case R.string.wallet:{
                        openW1App();
                        break;
                    }
                    case R.string.cashless_payment:{
                         // Uses getQiwiInfoLink with the base context, while the report row below
                         // uses getQiwiInfoUrl under the same title.
                         Intent qiwi = new Intent(getBaseContext(), WebViewActivity.class);
                        qiwi.putExtra("title",getString(R.string.card_qiwi_info));
                        qiwi.putExtra("url",new ServerUrls().getQiwiInfoLink());
                        startActivity(qiwi);
                        break;
                    }
                    case R.string.cashless_hints:{
                        bundle = new Bundle();
                        String targetUrl = new ServerUrls().getDetailsPageUrl();
                        bundle.putString("url", targetUrl);
                        bundle.putString("title", getString(R.string.cashless_hints));
                        intent = new Intent(this, WebViewActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    }
                    case R.string.badges_balance:{
                         intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("title",getResources().getString(R.string.badges_manipulation));
                        intent.putExtra("url",new ServerUrls().getBadgesUrl());
                        // Passes the toolbar color as a resolved color int, not a resource id.
                        intent.putExtra("toolbarColor",getResources().getColor(R.color.gridFirstColor));
                        startActivity(intent);
                        break;
                    }
                    case R.string.qiwi_wallet:{
                         intent = new Intent(getBaseContext(), WebViewActivity.class);
                        intent.putExtra("title",getString(R.string.card_qiwi_info));
                        intent.putExtra("url",new ServerUrls().getQiwiInfoUrl());
                        startActivity(intent);
                        break;
                    }
                    case R.string.report_balance:{
                         intent = new Intent(activity, ReportBalanceActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case R.string.report_income:{
                         intent = new Intent(activity, IncomeStatisticsActivity.class);
                        startActivity(intent);
                        break;
                    }


                }

            }
        }
    }

    /**
     * Only calls super. The first load happens in onResume, which follows.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Data for one menu row. titleRes is the key onItemClick switches on, and title holds the
     * string already resolved from it. As a non-static inner class, each instance keeps a
     * reference to the activity.
     */
    public class BalanceMenuItem {
        private String title;
        private String subtitle;
        @StringRes
        private int titleRes;
        private String tag;
        private String extraTag;
        /**
         * Sets a tag but leaves extraTag null. buildBalanceItems uses it for the order balance and
         * wallet rows.
         */
        public BalanceMenuItem(int titleRes, String title, @Nullable String subtitle, String tag) {
            this.titleRes = titleRes;
            this.title = title;
            this.subtitle = subtitle;
            this.tag = tag;
        }

        /**
         * Used only by the badges row, where extraTag carries the sale count or null.
         */
        public BalanceMenuItem(int titleRes, String title, @Nullable String subtitle, String tag, String extraTag) {
            this.titleRes = titleRes;
            this.title = title;
            this.subtitle = subtitle;
            this.tag = tag;
            this.extraTag = extraTag;
        }

        /**
         * Leaves both tag and extraTag null, for rows the adapter shows without a tag.
         */
        public BalanceMenuItem(int titleRes, String title, @Nullable String subtitle) {
            this.titleRes = titleRes;
            this.title = title;
            this.subtitle = subtitle;
        }

        public String getTag() {
            return tag;
        }
        public String getExtraTag() {
            return extraTag;
        }
        public String getTitle() {
            return title;
        }
        public int getTitleRes() {
            return titleRes;
        }
        public String getSubtitle() {
            return subtitle;
        }
    }

    /**
     * Draws a line under each attached child except the one at child index 0. It reserves no item
     * offsets, so the line is drawn in whatever space lies below each child.
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration {

        private Drawable divider;

        public DividerDecoration(Drawable divider) {
            this.divider = divider;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The line spans the recycler's width inside its left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // Counts attached child views, not adapter positions. For 4 visible children, lines go
            // under children 1 to 3, and the top visible child never gets one, even after
            // scrolling.
            for (int i = 1; i <= childCount-1; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Starts below the child's bottom margin and is as tall as the drawable's
                // intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

}
