/*
 * Shows one feed item chosen by the adsid extra from the list stored in preferences; the item is
 * either a plain announcement or a quiz. It sends the driver's read confirmation or quiz answers
 * to the server. onCreate applies the theme and keep-screen-on setting, finds the item in the
 * stored JSON and renders its HTML content. For a quiz it also builds one answer row per question
 * through InterviewAdapter, with choices tracked in the static selectedAnswers list. The more
 * button posts to a save URL via SubmitAnswersTask. On success the item is marked read in
 * preferences, a layout-update broadcast is sent and the activity finishes.
 */
package kz.valtavan.aparupassenger.driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.driver.InterviewAdapter;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.FeedCheckUpModel;
import kz.valtavan.aparupassenger.model.QuizModel;
import kz.valtavan.aparupassenger.utils.DialogHelper;
import kz.valtavan.aparupassenger.utils.NotificationHelper;

import app.htmlimage.HtmlImageGetter;

import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.StreamUtils;
import app.common.ToastUtils;
import app.common.ErrorReporter;

/**
 * Класс для отображения анкеты
 */
public class InterviewActivity extends AppCompatActivity {

    private Button actionButton;
    private PreferenceStore preferences = null;
    private Gson gson = new Gson();
    private boolean isQuiz = false; //Является ли опросником или нет
    private ServerUrls api = new ServerUrls();
    private int adsId = 0; //Номер анкеты
    private List<QuizModel> quizzes = null; //Массив вопросов
    private TextView contentView = null; //Контент
    private TextView fromView = null; //Тема
    private ListView answerList = null;
    private RippleView moreButton = null;
    public LinearLayout answerLayout = null;
    private Button skipButton = null;
    /**
     * Cookie and token are read from preferences in onCreate and trimmed there; SubmitAnswersTask
     * joins them into one Cookie header.
     */
    private String sessionCookie = null;
    private String sessionToken = null;
    private String userAgent = null;
    private Bundle bundle = null;
    /**
     * Holds the raw extra, used to find the item and to mark it read. adsId is copied from it only
     * once a matching item exists, and it is used to build the answers URL.
     */
    private Integer adsid = null;
    private ArrayList<String> strings = null;
    private InterviewAdapter arrayAdapter = null;

    /**
     * showContent creates a new dialog on each call; hideLoadingDialog expects showContent to have
     * run first.
     */
    private ProgressDialog loadingDialog = null;
    private NotificationHelper notificationHelper = NotificationHelper.Companion.getInstance();

    /**
     * Static, so it is shared by index with the adapter rather than owned by one instance, and
     * each quiz opening replaces it. Entries start at 0, and when sending, an entry equal to 1
     * marks that question as chosen.
     */
    public static ArrayList<Integer> selectedAnswers;

    private void keepScreenOn() {
        // The screen is kept on only for drivers who enabled the wake-lock preference, and the
        // flag lasts while this window is shown.
        if (preferences.isDriver()) {
            if (preferences.isWakeLock()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = new PreferenceStore(getApplicationContext());
        // The theme is chosen before super.onCreate so the layout below is inflated with it.
        if (preferences.isDarkTheme()) {
            setTheme(R.style.nLiveoDrawer_Dark);
        } else {
            setTheme(R.style.nLiveoDrawer);
        }
        keepScreenOn();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.interview);
        if (preferences.isDarkTheme()) {
            setTheme(R.style.nLiveoDrawer_Dark);
        } else {
            setTheme(R.style.nLiveoDrawer);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.interview));

        Drawable d = getResources().getDrawable(R.drawable.back_icon);
        d.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(d);
        toolbar.setTitleTextColor(Color.WHITE);

        sessionCookie = preferences.getSessionId();
        sessionToken = preferences.getAtForm();
        userAgent = preferences.getUserAgent();
        // Trimmed so that stray whitespace does not end up inside the Cookie header built later.
        if (null != sessionCookie) {
            sessionCookie = sessionCookie.trim();
        }
        if (null != sessionToken) {
            sessionToken = sessionToken.trim();
        }

        //Получаем номер анкеты
        bundle = getIntent().getExtras();
        FeedCheckUpModel model = null;

        if (bundle != null) {
            // getInt returns 0 when the extra is missing, so a missing id simply searches for item
            // 0.
            adsid = bundle.getInt("adsid");
            List<FeedCheckUpModel> feedList = new ArrayList<>();

            String feedJson = preferences.getDriverFeedCheckUp();

            try {
                // A parse failure is reported and leaves the empty list in place. A null result is
                // caught by the check below, so in both cases no item is found.
                feedList = gson.fromJson(feedJson, new TypeToken<List<FeedCheckUpModel>>() {
                }.getType());
            }catch (Exception ex){
                ErrorReporter.reportError(ex, feedJson, preferences != null ? preferences.getAccountId() : "");
            }

            if (feedList != null && feedList.size() > 0) {
                for (int i = 0; i < feedList.size(); i++) {
                    // The first item whose id equals adsid is used, and the search stops there.
                    if (feedList.get(i).getAdsid().equals(adsid)) {
                        model = feedList.get(i);
                        break;
                    }
                }
            }
        }

        // finish does not end onCreate, so without a match the rest still runs and the error toast
        // below is shown before the screen closes.
        if (model == null) {
            finish();
        }

        fromView = (TextView) findViewById(R.id.fromTextView);
        actionButton = (Button) findViewById(R.id.button9);
        skipButton = (Button) findViewById(R.id.skipButton);
        moreButton = (RippleView) findViewById(R.id.more);
        contentView = (TextView) findViewById(R.id.textView22);
        answerLayout = (LinearLayout) findViewById(R.id.answerLayout);

        if (model != null) {
            adsId = adsid;
            // Kept in a field because both the click handler and SubmitAnswersTask branch on it
            // later.
            isQuiz = model.getIsquiz();

            if (!isQuiz) {

                /* Если не опросник, делаем анкету */
                String subject = model.getTitle();
                String content = model.getContent();

                fromView.setText(subject);
                actionButton.setText(getString(R.string.read));
                contentView.setVisibility(View.VISIBLE);

                showContent(contentView, content);
            } else {
                skipButton.setVisibility(View.VISIBLE);

                String subject = model.getTitle();
                fromView.setText(subject);

                String content = model.getContent();
                showContent(contentView, content);

                boolean hasMultipleChoice = model.getHasmultiplechoice();

                quizzes = model.getQuizzes();
                actionButton.setText(getString(R.string.reply));

                // A fresh list for this quiz, filled below with one 0 per question, so its indices
                // line up with quizzes.
                selectedAnswers = new ArrayList<>();

                arrayAdapter = new InterviewAdapter(this, quizzes, hasMultipleChoice ,answerLayout);

                contentView.setVisibility(View.VISIBLE);
                for(int i = 0; i < quizzes.size(); i++){
                    selectedAnswers.add(0);

                }
                // Every row is built up front with getView and added straight into answerLayout,
                // so all questions are on screen at once.
                for(int i = 0; i < quizzes.size(); i++){
                    View view = arrayAdapter.getView(i,null,null);
                    answerLayout.addView(view);
                }
            }

            // The send button appears only for unread items; a read item offers nothing to send.
            if (!model.getRead()) {
                moreButton.setVisibility(View.VISIBLE);
            }

        } else {
            ToastUtils.showToast(getString(R.string.error_try_later));
        }

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isQuiz) {
                    // The item is marked read locally once the server confirms the request.
                    new SubmitAnswersTask().execute(api.getAdSaveUrl(adsid));
                } else {

                    String answer = "";
                    // Each selected quiz id is followed by "&ids=". The trailing separator is cut
                    // off before the URL is built.
                    for (int i = 0; i < selectedAnswers.size(); i++) {
                        // Example: with three questions, selectedAnswers [1, 0, 1] and quiz ids 5
                        // and 9, answer becomes "5&ids=9&ids=" and is trimmed to "5&ids=9".
                        if (selectedAnswers.get(i) == 1) {
                            answer += quizzes.get(i).getQuizid() + "&ids=";
                        }
                    }

                    //Если ответ длинее нуля, то мы подключаемся к серверу
                    if(answer.length() > 0){
                        answer = answer.substring(0, answer.length() - "&ids=".length());
                        new SubmitAnswersTask().execute(api.getAdSaveAnswersUrl(adsId, answer));
                    } else {
                        // With no selection no request is made, and the driver is asked to pick at
                        // least one answer.
                        ToastUtils.showToast(getString(R.string.select_one));
                    }
                }
            }
        });


        // Opening the item clears the message notification.
        notificationHelper.cancelNotification(notificationHelper.getMessageNotificationId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Отправка ответов
     */
    public class SubmitAnswersTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Only the first URL passed to execute is used.
            String url = params[0];
            HttpClient client = new DefaultHttpClient();
            try {
                HttpPost post = new HttpPost(url);
                // The session cookie and token travel together in one Cookie header, separated by
                // "; ".
                post.addHeader("Cookie", sessionCookie + "; " + sessionToken);
                post.addHeader("Accept-Language", preferences.getLanguageOrDefault());
                client.getParams().setParameter("http.useragent", userAgent);
                HttpResponse response = client.execute(post);
                // Get hold of the response entity
                HttpEntity entity = response.getEntity();
                // A non-success status returns null, which onPostExecute shows as an error; the
                // body is read only on success.
                if (ErrorReporter.isSuccessfulResponse(response)) {
                    InputStream instream = entity.getContent();
                    String result = StreamUtils.readStream(instream);
                    instream.close();
                    entity.consumeContent();
                    // The finally block below shuts the connection manager down as well, so it is
                    // closed on the success, failure and exception paths alike.
                    client.getConnectionManager().shutdown();
                    return result;
                } else {
                    return null;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                String accountId = preferences != null ? preferences.getAccountId() : "";
                ErrorReporter.reportError(ex, url, userAgent, accountId);
            } finally {
                client.getConnectionManager().shutdown();
            }

            // Reached only after an exception, which has already been reported with the URL, user
            // agent and account id.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the main thread. A null covers both a failed status and an exception; in
            // that case the item stays unread and the screen stays open for another attempt.
            if (response == null) {
                ToastUtils.showToast(getString(R.string.error_try_later));
            } else {

                if(isQuiz) {
                    ToastUtils.showToast(getString(R.string.thanks_for_participating));
                }

                // Marking read happens only after the server confirmed. The "DRIVER_FRAGMENT"
                // broadcast with type layoutUpdate then lets listening screens refresh before this
                // one closes.
                markAsRead();

                /* Отображаем и обновляем список */
                Intent notificationIntent = new Intent("DRIVER_FRAGMENT");
                notificationIntent.putExtra("type", "layoutUpdate");
                LocalBroadcastManager.getInstance(InterviewActivity.this).sendBroadcast(notificationIntent);
                finish();
            }
            super.onPostExecute(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Отметка о просмотре сообщения
     */
    public void markAsRead() {
        // Re-reads the stored JSON instead of reusing the model from onCreate, marks every entry
        // whose id matches, not only the first, and writes the whole list back.
        List<FeedCheckUpModel> feedList = new ArrayList<>();

        String feedJson = preferences.getDriverFeedCheckUp();

        try {
            feedList = gson.fromJson(feedJson, new TypeToken<List<FeedCheckUpModel>>() {
            }.getType());
        }catch (Exception ex){
            ErrorReporter.reportError(ex, feedJson);
        }

        if (feedList != null && feedList.size() > 0) {
            for (int i = 0; i < feedList.size(); i++) {
                if (feedList.get(i).getAdsid().equals(adsid)) {
                    feedList.get(i).setRead(true);
                }
            }
        }

        preferences.setDriverFeedCheckUp(gson.toJson(feedList));
    }

    public void hideLoadingDialog() {
        // Precondition: showContent must already have created loadingDialog.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showContent(TextView view, String content) {

        // A non-cancelable dialog is shown before rendering. If show fails, the error is reported
        // and rendering continues.
        loadingDialog = new ProgressDialog(InterviewActivity.this);
        loadingDialog.setTitle(getString(R.string.loading_profile));
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        try {
            loadingDialog.show();
        }catch (Exception ex){
            ErrorReporter.reportError(ex, preferences != null ? preferences.getAccountId() : "");
        }
        // The image getter is given the target view so that images it loads are drawn into that
        // view.
        HtmlImageGetter imageGetter = new HtmlImageGetter(view, InterviewActivity.this);
        // Only content carrying the shell marker has its scheme rewritten; other content is shown
        // unchanged.
        if (content.contains("valtavan_shell=true")) {
            // "https?" is a regex, so every "http" or "https" anywhere in the text becomes
            // "valtavan.scheme", not only in links.
            content = content.replaceAll("https?", "valtavan.scheme");
        }
        view.setText(content);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        String[] words = content.split(" ");
        boolean has_img = false;
        for (String word : words) {
            if (word.contains("<img src=")) {
                has_img = true;
                break;
            }
        }
        // The text is parsed as HTML with the image getter and then passed to
        // DialogHelper.withLinks with email, web, phone and map-address patterns. The
        // LinkMovementMethod set above makes the resulting link spans respond to taps.
        view.setText(DialogHelper.withLinks(Html.fromHtml(view.getText().toString(), imageGetter, null), Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES));
        // Without images the dialog is hidden here; otherwise the image loading hides it
        if (!has_img) {
            hideLoadingDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
