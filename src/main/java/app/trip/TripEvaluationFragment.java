/*
 * Lets a passenger rate a finished order across two pages. Page 1 holds a like button that sends
 * score 1, a dislike button that slides to page 2, and a driver-not-arrived row that sends score
 * -2 after confirmation. Page 2 lists recommendation checkboxes loaded from the server and sends
 * score -1 together with the checked keys. sendScore posts the order id, score and black-list flag
 * with session headers read in onCreateView, so onAttach and onCreateView must run first.
 * setListener must be called before any page switch or server reply, because the listener is used
 * without a null check.
 */
package app.trip;

import android.animation.Animator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andexert.library.RippleView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.device.ApiClient;

import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.ResponseModel;
import kz.valtavan.aparupassenger.model.ScoreItemsModel;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.ErrorReporter;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.ToastUtils;
import com.google.gson.reflect.TypeToken;

public class TripEvaluationFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ProgressBar loadingBar;
    private LinearLayout checkBoxesBody;
    private ProgressDialog progressDialog = null;
    /**
     * Filled from the session in onCreateView and sent as the user agent of every score request.
     */
    private String userAgent = "";
    private String cookie = null;
    private String token = null;
    private Gson gson = new Gson();
    private ServerUrls serverUrls = new ServerUrls();
    private PreferenceStore session = null;
    private LinearLayout buttonsLayout = null;
    private LinearLayout checkBoxesLayout = null;
    private ListView checkBoxesListView = null;
    private Button likeButton = null;
    private EditText anotherEditText = null;
    private RippleView dislikeButton = null;
    private Button backButton = null;
    private Button sendButton = null;
    private RelativeLayout driverNotArrivedLayout;
    private TextView reestablishText;
    private Switch addToBlackListSwitch = null;
    /**
     * Read from the "orderId" argument in onCreateView; it is used both to load the
     * recommendations and as the id field of the score request.
     */
    private int orderId;
    protected FragmentActivity activity = null;
    private Listener listener;
    /**
     * Outlives view recreation: onCreateView reattaches it when it already has items instead of
     * loading them again.
     */
    private ScoreAdapter scoreAdapter;

    /**
     * Backs the recommendation list. Each checkbox adds or removes its item's key in selectedKeys,
     * and the item keyed "Другое" also shows or hides the free-text field.
     */
    private class ScoreAdapter extends BaseAdapter {
        private List<ScoreItemsModel> items = new ArrayList<>();
        /**
         * Keys appear in the order their boxes were checked, and unchecking removes the key by
         * value; sendScore reads this list.
         */
        private List<String> selectedKeys = new ArrayList<>();
        private Context context;

        private ScoreAdapter(Context context, List<ScoreItemsModel> items) {
            this.items = items;
            this.context = context;
        }

        private List<String> getSelectedKeys() {
            return selectedKeys;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. New rows are inflated with a null parent, so the list
            // supplies the layout params.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.order_over_score_item, null);
            }

            CheckBox cb = convertView.findViewById(R.id.scoreItemCheckBox);
            cb.setText(items.get(position).getText());
            // Each bind installs a fresh listener tied to this position, which replaces the one
            // left from the row's previous position.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedKeys.add(items.get(position).getKey());
                    } else {
                        selectedKeys.remove(items.get(position).getKey());
                    }
                    // The "other" option shows a free-text field
                    if (items.get(position).getKey().equals("Другое")) {
                        anotherEditText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    }
                }
            });
            return convertView;
        }
    }

    // Sums the measured heights of all list rows
    private int measureListHeight() {
        Adapter adapter = checkBoxesListView.getAdapter();
        int totalHeight = 0;

        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh through getView with no recycled view, purely so it can be
            // measured.
            View listItem = adapter.getView(i, null, checkBoxesListView);
            try {
                // UNSPECIFIED in both directions lets each row report its natural height, whatever
                // size the list currently has.
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            } catch (Exception e) {
                // A failed measure is reported together with the row count, and the row still adds
                // whatever measured height it holds.
                ErrorReporter.reportError(e, adapter.getCount());
            }

            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight;
    }

    /**
     * Plays a 300 ms slide-in after a 100 ms delay, from the left when direction is true. The view
     * becomes VISIBLE 100 ms after the animation starts, through a Handler on the calling thread's
     * looper.
     */
    private void slideIn(final View v, boolean direction) {
        YoYo.with(direction ? Techniques.SlideInLeft : Techniques.SlideInRight).duration(300).delay(100).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                Handler dataLoaderHandler = new Handler();
                dataLoaderHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        }).playOn(v);

    }

    /**
     * Slides the view out over 300 ms, to the left when direction is true, and sets it GONE at the
     * end so it stops taking layout space.
     */
    private void slideOut(final View v, boolean direction) {
        YoYo.with(direction ? Techniques.SlideOutLeft : Techniques.SlideOutRight).duration(300).onEnd(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                v.setVisibility(View.GONE);
            }
        }).playOn(v);

    }

    /**
     * Hides the list body behind the progress bar and requests the recommendation items for this
     * order. A reply that parses builds a new ScoreAdapter and sizes the list so every row shows
     * without scrolling.
     */
    private void loadScores(int orderId) {
        checkBoxesBody.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);

        ApiClient.sendOptionalId(null, null, null, null, orderId, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                List<ScoreItemsModel> model = gson.fromJson(responseString, new TypeToken<List<ScoreItemsModel>>() {
                }.getType());
                // Gson yields null for an empty body, and in that case the progress bar keeps
                // showing and no adapter is set.
                if (model != null) {
                    checkBoxesBody.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    scoreAdapter = new ScoreAdapter(activity, model);
                    checkBoxesListView.setAdapter(scoreAdapter);
                    // The height is the average row height times the count, which is the sum of
                    // the measured rows rounded down to a multiple of the count. For example, rows
                    // of 50, 50 and 52 give 152 / 3 = 50 and a height of 150; an empty list gets
                    // 0.
                    int row = model.isEmpty() ? 0 : measureListHeight() / model.size();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) checkBoxesListView.getLayoutParams();
                    params.height = row * model.size();
                    checkBoxesListView.setLayoutParams(params);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
                // On failure only the server is switched; the loading bar stays visible and
                // nothing retries here, though opening page 2 again will reload.
                ServerUrls.switchServer();
            }
        });

    }

    /**
     * Score 1 is a like, -1 sends recommendations and -2 means the driver did not arrive.
     * Validation can return early with a toast before any request is made.
     */
    private void sendScore(final int score) {
        int timeout = 30000;
        AsyncHttpClient client;
        // Loopj's async client needs a Looper on the current thread to deliver callbacks, so a
        // thread without one uses a SyncHttpClient; otherwise the shared client is reused.
        if (Looper.myLooper() == null) {
            client = new SyncHttpClient();
        } else {
            client = ApiClient.getSharedClient();
        }
        client.setResponseTimeout(timeout);
        // Joins the session id and the form token captured in onCreateView.
        client.addHeader("Cookie", cookie + "; " + token);
        client.addHeader("Accept-Language", session.getLanguageOrDefault());
        client.addHeader("x-at-sk", session.getClientxAtSk());
        client.setUserAgent(userAgent);

        RequestParams params = new RequestParams();
        client.addHeader("Accept-Encoding", "identity");


        // The black-list flag is sent with every score, including likes.
        boolean addToBlackList = addToBlackListSwitch.isChecked();
        params.put("id", orderId);
        params.put("score", score);
        params.put("to_black_list", addToBlackList);

        // Selected recommendations are sent with a negative score or a black-list request
        if (score == -1 || addToBlackList) {
            List<String> selectedKeys = scoreAdapter != null ? scoreAdapter.getSelectedKeys() : new ArrayList<String>();
            // Score -1 with nothing checked and the switch off stops here with a toast and sends
            // nothing. With the switch on, an empty list is still sent as recs.
            if (selectedKeys.size() == 0 && !addToBlackList) {
                ToastUtils.showToast(getString(R.string.empty_recommendation));
                return;
            }

            // Choosing the free-text option requires that field to be filled; its text is sent as
            // desc.
            if (selectedKeys.contains("Другое")) {
                if (anotherEditText.getText().toString().isEmpty()) {
                    ToastUtils.showToast("Заполните поле \"Другое\"");
                    return;
                } else {
                    params.put("desc", anotherEditText.getText().toString());
                }
            }
            params.put("recs", selectedKeys);
        }

        client.post(serverUrls.getScoreOrderUrl(), params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                ApiClient.saveSessionFromHeaders(headers);
                // The listener is told before the isAdded check, so it still hears about the
                // failure after the fragment is detached.
                listener.onScoreFailed(s);
                // UI work is done only while attached, because getString needs a host.
                if (isAdded()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showToast(getString(R.string.error_try_later));
                    ServerUrls.switchServer();
                }
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the progress dialog is closed
                // either way.
                super.onFinish();
                if (isAdded())
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (isAdded()) {
                    // Each request creates a new dialog that cannot be cancelled and replaces the
                    // old reference; a failure in show() is reported rather than thrown.
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setTitle(getString(R.string.loading));
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setCancelable(false);
                    try {
                        progressDialog.show();
                    } catch (Exception e) {
                        ErrorReporter.reportError(e);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Session headers are saved on success as well as on failure.
                ApiClient.saveSessionFromHeaders(headers);
                ResponseModel responseModel = null;
                try {
                    // A body that cannot be parsed leaves the text null rather than failing, and
                    // the score still reaches the listener.
                    responseModel = new Gson().fromJson(response, ResponseModel.class);
                } catch (Exception e) {
                    ErrorReporter.reportError(e, response);
                }
                listener.onScoreSent(score, responseModel != null ? responseModel.text : null);
            }
        });

    }

    /**
     * Callbacks for the host: onPageChanged reports 1 or 2 from switchPage, onScoreFailed receives
     * the raw response body, and onScoreSent carries the server's text or null.
     */
    public interface Listener {
        void onPageChanged(int page);

        void onScoreFailed(String error);

        void onScoreSent(int score, String text);
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a FragmentActivity; this activity
        // is the Context for dialogs, the session store and the adapter.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            rootView = inflater.inflate(R.layout.evaluate_trip, container, false);
        } catch (InflateException e) {
            // An inflate failure is only reported here.
            ErrorReporter.reportError(e);
        }

        orderId = getArguments().getInt("orderId");

        // Session values are captured once per view creation, and sendScore uses these copies.
        session = new PreferenceStore(activity);
        cookie = session.getSessionId();
        token = session.getAtForm();
        userAgent = session.getUserAgent();
        likeButton = rootView.findViewById(R.id.likeButton);
        dislikeButton = rootView.findViewById(R.id.dislikeButton);
        backButton = rootView.findViewById(R.id.backRecommendationButton);
        sendButton = rootView.findViewById(R.id.sendRecommendationButton);
        anotherEditText = rootView.findViewById(R.id.anotherEditText);
        buttonsLayout = rootView.findViewById(R.id.buttonsLayout);
        checkBoxesLayout = rootView.findViewById(R.id.checkBoxesLayout);
        checkBoxesListView = rootView.findViewById(R.id.checkBoxesListView);
        loadingBar = rootView.findViewById(R.id.checkBoxesProgressBar);
        checkBoxesBody = rootView.findViewById(R.id.checkBoxesBodyLayout);
        driverNotArrivedLayout = rootView.findViewById(R.id.driverNotArrivedLayout);
        addToBlackListSwitch = rootView.findViewById(R.id.addToBlackListSwitch);
        reestablishText = rootView.findViewById(R.id.reestablishTextView);

        likeButton.setOnClickListener(this);
        dislikeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        anotherEditText.setOnClickListener(this);
        driverNotArrivedLayout.setOnClickListener(this);


        // An adapter kept from an earlier view is reattached without a new request; otherwise the
        // items are loaded.
        if (scoreAdapter == null || scoreAdapter.getCount() == 0) {
            loadScores(orderId);
        } else {
            checkBoxesBody.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            checkBoxesListView.setAdapter(scoreAdapter);
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Like sends 1 and send sends -1, dislike and back switch pages, and the not-arrived row
        // asks for confirmation. Any other id, such as the free-text field, does nothing.
        switch (view.getId()) {
            case R.id.likeButton:
                sendScore(1);
                break;
            case R.id.dislikeButton:
                switchPage(2);
                break;
            case R.id.sendRecommendationButton:
                sendScore(-1);
                break;
            case R.id.driverNotArrivedLayout:
                confirmNotArrived();
                break;
            case R.id.backRecommendationButton:
                switchPage(1);
                break;
        }
    }

    /**
     * Sends score -2 only after the user confirms; cancel just closes the dialog.
     */
    private void confirmNotArrived() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ValtavanApplication.getContext().getString(R.string.action_confirmation));
        builder.setMessage(ValtavanApplication.getContext().getString(R.string.driver_not_arrived_confirmation));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendScore(-2);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Page 1 shows the rating buttons and page 2 the recommendation list, and the outgoing layout
     * slides out while the incoming one slides in from the opposite side. Any value other than 1
     * or 2 does nothing. Opening page 2 loads the items again if none are held, for example after
     * an earlier load failed.
     */
    public void switchPage(final int page) {
        if (page == 1) {
            listener.onPageChanged(1);
            slideOut(checkBoxesLayout, false);
            slideIn(buttonsLayout, true);
        } else if (page == 2) {
            listener.onPageChanged(2);
            slideOut(buttonsLayout, true);
            slideIn(checkBoxesLayout, false);
            if (scoreAdapter == null || scoreAdapter.getCount() == 0) {
                loadScores(orderId);
            }
        }
    }

    public int getCurrentPage() {
        // Visibility drives this: slideIn sets the list VISIBLE 100 ms after its animation starts,
        // and slideOut hides it only at the end, so during a transition the reported page can lag.
        return checkBoxesLayout.getVisibility() == View.VISIBLE ? 2 : 1;
    }

    public void setListener(Listener listener) {
        // Must be set before any page switch or server reply arrives, because listener is called
        // without a null check.
        this.listener = listener;
    }
}
