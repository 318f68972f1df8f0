/*
 * Shows the current temperature from OpenWeatherMap and a markup percentage from the app's server
 * in a home-screen widget. onUpdate builds fresh RemoteViews for each id, attaches a tap intent
 * and a refresh broadcast, pushes that first state, and starts two asynchronous requests. Each
 * callback sets the shared appWidgetId and views fields back to the id it was started for before
 * calling updateWidget. Without that, it would redraw whichever id the loop touched last.
 * onEnabled and onDisabled report a MetricaEvents event and then defer to the base class.
 */
package kz.valtavan.aparupassenger.widget;

import app.device.MetricaEvents;

import api.ApiClientProvider;
import api.MarkupApi;
import api.WeatherApi;
import api.WeatherClient;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import common.ApiCallback;
import app.common.ServerUrls;
import app.common.ErrorReporter;
import app.common.PicassoProvider;
import app.common.PreferenceStore;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.companions.CompanionOrderApi;
import kz.valtavan.aparupassenger.model.OpenWeather;
import kz.valtavan.aparupassenger.slidingmenu.MainActivity;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;
import kz.valtavan.aparupassenger.splashscreen.SplashScreenActivity;
import kz.valtavan.aparupassenger.utils.AppSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Widget provider that shows the current temperature and a markup percentage. The fields hold the
 * state of the id being processed, and each network callback points the fields back at its own id
 * and views before it uses them.
 */
public class MarkupWidget extends AppWidgetProvider {
    /**
     * Used as both the key and the value of the extra placed on the tap intent.
     */
    public static String fromWidgetExtra = "fromWidget";
    /**
     * These fields are overwritten on each pass of the onUpdate loop and again by each network
     * callback, and updateWidget reads them.
     */
    Context context;
    AppWidgetManager appWidgetManager;
    int[] appWidgetIds;
    int appWidgetId;
    RemoteViews views;
    /**
     * Holds the weather client first and is then replaced by the markup client in the same pass;
     * the weather call has already been enqueued on its own service object, so the swap does not
     * touch it.
     */
    Retrofit retrofit;
    PreferenceStore preferences;
    private ServerUrls serverUrls = new ServerUrls();
    private AppSettings settings = AppSettings.Companion.getInstance();

    /**
     * Pushes the current views for the current appWidgetId, so callers must set both fields before
     * calling it.
     */
    private void updateWidget() {
        Intent intent = new Intent(context, MarkupWidget.class);
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        intent.putExtra("appWidgetIds", appWidgetIds);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDisabled(Context context) {
        MetricaEvents.reportWidgetDriverDelete();
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        MetricaEvents.reportWidgetDriverAdd();
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        MetricaEvents.reportWidgetDriverUpdate();
        Log.d("TEST", "MArkup onUpdate");
        // A new store is created on every update, so the saved coordinates are read fresh each
        // time.
        preferences = new PreferenceStore(context);
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            applicationInfo = null;
        }
        // The OpenWeatherMap key comes from the manifest meta-data and is passed as the appId of
        // the weather request.
        String appId = applicationInfo.metaData.getString("openweatheter.org.AppId");
        int length = ids.length;
        for (int i = 0; i < length; i++) {
            appWidgetId = ids[i];
            this.context = context;
            this.appWidgetManager = manager;
            this.appWidgetIds = ids;
            this.views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_layout);
            // These finals let each callback restore its own id and views. For example, with ids
            // {3, 7} the loop has already moved the fields to 7 when id 3's weather reply arrives,
            // and the callback resets them to 3 first.
            final int widgetId = appWidgetId;
            final RemoteViews widgetViews = this.views;

            // Tapping the widget opens the main screen if it is already running, otherwise the splash screen
            Intent intent = new Intent(context, MainActivity.isActive ? MainActivity.class : SplashScreenActivity.class);
            intent.setAction("markup_update_notification");
            // Setting the package makes the intent explicit to this application.
            intent.setPackage(ValtavanApplication.getInstance().getPackageName());
            String extra = MarkupWidget.fromWidgetExtra;
            intent.putExtra(extra, extra);
            PendingIntent activity;
            // From Android M on, FLAG_IMMUTABLE is used, and any exception is reported and leaves
            // the tap action unset; older versions use FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    activity = PendingIntent.getActivity(context, this.settings.getWidgetActivityRequestCode(), intent, PendingIntent.FLAG_IMMUTABLE);
                } catch (Exception e) {
                    ErrorReporter.report(e, "Error PendingIntent 124");
                    activity = null;
                }
            } else {
                activity = PendingIntent.getActivity(context, this.settings.getWidgetActivityRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if (activity != null) {
                this.views.setOnClickPendingIntent(R.id.widget, activity);
            }

            // The refresh button re-sends the update broadcast to this provider
            Intent updateIntent = new Intent(context, MarkupWidget.class);
            updateIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            updateIntent.setPackage(ValtavanApplication.getInstance().getPackageName());
            // The refresh broadcast carries the whole batch of ids, so tapping refresh on one
            // widget updates every id that came in with this onUpdate.
            updateIntent.putExtra("appWidgetIds", ids);
            PendingIntent broadcast;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    broadcast = PendingIntent.getBroadcast(context, this.settings.getWidgetUpdateRequestCode(), updateIntent, PendingIntent.FLAG_IMMUTABLE);
                } catch (Exception e) {
                    ErrorReporter.report(e, "Error PendingIntent 127");
                    broadcast = null;
                }
            } else {
                broadcast = PendingIntent.getBroadcast(context, this.settings.getWidgetUpdateRequestCode(), updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // The labels, both requests and the initial push all depend on the refresh intent
            // existing; if it could not be created, this id is not redrawn at all.
            if (broadcast != null) {
                this.views.setOnClickPendingIntent(R.id.updateImageView, broadcast);
                this.views.setTextViewText(R.id.weatherLabel, context.getString(R.string.weather_widget_label));
                this.views.setTextViewText(R.id.markup_title_label, context.getString(R.string.markup_widget_label));
                // When no location has been saved, fixed fallback coordinates are used instead.
                Double latitude = preferences.getLatitude() == null ? 49.59 : preferences.getLatitude().doubleValue();
                Double longitude = preferences.getLongitude() == null ? 82.37 : preferences.getLongitude().doubleValue();
                Gson gson = new Gson();
                WeatherClient.Companion.WeatherInterceptor weatherInterceptor = new WeatherClient.Companion.WeatherInterceptor();
                (retrofit = WeatherClient.Companion.create(ServerUrls.resolveHost("https://api.openweathermap.org"), weatherInterceptor)).create(WeatherApi.class).getWeather(latitude, longitude, appId, "metric")
                        .enqueue(new ApiCallback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        MarkupWidget.this.appWidgetId = widgetId;
                        MarkupWidget.this.views = widgetViews;
                        if (response.body() != null) {
                            // Only the first entry of the weather list supplies the icon code,
                            // which is placed between "/img/wn/" and "@2x.png" to form the image
                            // URL.
                            OpenWeather.Example example = gson.fromJson(response.body(), OpenWeather.Example.class);
                            Uri uri = Uri.parse(ServerUrls.resolveHost("http://openweathermap.org") + "/img/wn/"
                                    + example.getWeather().get(0).getIcon() + "@2x.png");
                            try {
                                // Picasso loads the image into the remote views and updates the
                                // given widget id itself once the image arrives; an exception here
                                // is only logged, so the temperature text is still set.
                                PicassoProvider.getInstance(context).client.load(uri).resize(64, 64).centerInside().into(MarkupWidget.this.views, R.id.weather_icon, new int[]{widgetId});
                            } catch (Exception imageException) {
                                imageException.printStackTrace();
                                Log.e("IMAGE_ERROR", String.valueOf(imageException.getMessage()));
                            }
                            // intValue truncates toward zero and a sign is then added: 12.7
                            // becomes "+12", -3.4 becomes "-3", and 0.0 becomes "+0".
                            String temperature = String.valueOf(example.getMain().getTemp().intValue());
                            String signedTemperature = !temperature.isEmpty() && temperature.charAt(0) != '-' ? "+" + temperature : temperature;
                            MarkupWidget.this.views.setTextViewText(R.id.weather_text, signedTemperature + " \u2103");
                            MarkupWidget.this.updateWidget();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // On failure the widget is not redrawn, so the previously shown
                        // temperature stays in place.
                        ApiCallback.DefaultImpls.onFailure(this, call, t);
                    }
                });
                CompanionOrderApi.CustomOkHttpClient headerInterceptor = new CompanionOrderApi.CustomOkHttpClient();
                retrofit = ApiClientProvider.getClient(ServerUrls.apiUrl, headerInterceptor);
                // The spinner replaces the refresh button while the markup loads; every outcome
                // below swaps them back.
                this.views.setViewVisibility(R.id.updateProgress, View.VISIBLE);
                this.views.setViewVisibility(R.id.updateImageView, View.INVISIBLE);
                try {
                    retrofit.create(MarkupApi.class).getMarkup().enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // The failure path restores the refresh button, redraws this id, and
                            // only then notifies ServerUrls of the failed request.
                            MarkupWidget.this.appWidgetId = widgetId;
                            MarkupWidget.this.views = widgetViews;
                            MarkupWidget.this.views.setViewVisibility(R.id.updateImageView, View.VISIBLE);
                            MarkupWidget.this.views.setViewVisibility(R.id.updateProgress, View.INVISIBLE);
                            MarkupWidget.this.updateWidget();
                            ServerUrls.onRequestFailed();
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            MarkupWidget.this.appWidgetId = widgetId;
                            MarkupWidget.this.views = widgetViews;
                            if (response.body() != null && !response.body().isEmpty()) {
                                try {
                                    // A non-empty body is expected to be a JSON object with string
                                    // fields "markup" and "text"; a missing field throws inside
                                    // this try.
                                    JsonElement element = new JsonParser().parse(response.body());
                                    String markup = element.getAsJsonObject().get("markup").getAsString();
                                    String text = element.getAsJsonObject().get("text").getAsString();
                                    if (!text.isEmpty()) {
                                        MarkupWidget.this.views.setViewVisibility(R.id.markupText, View.VISIBLE);
                                        MarkupWidget.this.views.setTextViewText(R.id.markupText, text);
                                    } else {
                                        MarkupWidget.this.views.setViewVisibility(R.id.markupText, View.GONE);
                                    }
                                    // The text is applied before markup is converted. "15" shows
                                    // "15% ⚡", "0" hides the whole markup block, and a non-integer
                                    // value throws after the text has already been set.
                                    if (Integer.valueOf(markup).intValue() == 0) {
                                        MarkupWidget.this.views.setViewVisibility(R.id.markupLayout, View.GONE);
                                    } else {
                                        MarkupWidget.this.views.setViewVisibility(R.id.markupLayout, View.VISIBLE);
                                        MarkupWidget.this.views.setTextViewText(R.id.markup_body_text,
                                                markup + "% \u26a1");
                                    }
                                } catch (Exception e) {
                                    // a malformed markup response leaves the widget as it is
                                }
                            } else {
                                // For a null or empty body, the text view keeps its previous
                                // contents but is made visible, and the markup block is hidden.
                                MarkupWidget.this.views.setViewVisibility(R.id.markupText, View.VISIBLE);
                                MarkupWidget.this.views.setViewVisibility(R.id.markupLayout, View.GONE);
                            }
                            // This runs on every response path, including a caught parse error, so
                            // the spinner never stays on after a reply.
                            MarkupWidget.this.views.setViewVisibility(R.id.updateImageView, View.VISIBLE);
                            MarkupWidget.this.views.setViewVisibility(R.id.updateProgress, View.INVISIBLE);
                            MarkupWidget.this.updateWidget();
                        }
                    });
                } catch (Exception e) {
                    // If the service cannot be created or the call cannot be enqueued, the refresh
                    // button is restored here and drawn by the push below.
                    this.views.setViewVisibility(R.id.updateImageView, View.VISIBLE);
                    this.views.setViewVisibility(R.id.updateProgress, View.INVISIBLE);
                }
                // Pushes the labels, click intents and spinner state straight away, before any
                // reply arrives; the field still holds this iteration's id at this point.
                manager.updateAppWidget(appWidgetId, this.views);
            }
        }
    }
}
