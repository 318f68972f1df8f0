/*
 * Builds, posts and cancels this app's Android notifications, from new-order and route alerts to
 * chat, web page and order-status messages. The single instance from getInstance() first loads the
 * localized channel names, then on API 26+ deletes the legacy channels and recreates every
 * channel, each with its own raw sound. Each public show method builds one or more target Intents,
 * wraps them in a PendingIntent through createActivityIntent or createActivitiesIntent, and hands
 * them to buildNotification, which picks the channel-based or the legacy builder. The method then
 * posts the notification under a fixed id, so a later call with the same id replaces the one still
 * showing. The getters hand those ids to callers that cancel or reuse them.
 */
package kz.valtavan.aparupassenger.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.google.gson.Gson

import app.common.ErrorReporter
import app.common.PreferenceStore
import app.common.ServerUrls
import generators.IdGenerator
import app.device.ImageUtils
import app.device.TextFormatter

import kz.valtavan.aparupassenger.NotificationSuggestOrderActivityJa
import kz.valtavan.aparupassenger.R
import kz.valtavan.aparupassenger.driver.DriverInfoOrderFirstActivity
import kz.valtavan.aparupassenger.model.FeedModel
import kz.valtavan.aparupassenger.model.FeedOrderModel
import kz.valtavan.aparupassenger.model.OrderDistribute
import kz.valtavan.aparupassenger.model.Wp
import kz.valtavan.aparupassenger.settings.ChatActivity
import kz.valtavan.aparupassenger.slidingmenu.MainActivity
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication
import kz.valtavan.aparupassenger.quanetro.DriverInfoOrderSecondActivity
import com.google.gson.reflect.TypeToken
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Holds all channel ids, request codes and notification ids as instance fields. Callers get the
 * one shared instance through the companion getInstance().
 */
class NotificationHelper {
    /**
     * Read again on every access, so each use goes to the application context rather than a stored
     * reference.
     */
    private val context: Context
        get() = ValtavanApplication.getContext()
    private val gson = Gson()
    /**
     * Built once at construction from the application context. The show methods read the session,
     * notification flags, precise-range choice and suggested-order JSON from it.
     */
    private val preferences = PreferenceStore(context)
    /**
     * Taken once at construction. Every create, delete, notify and cancel call below goes through
     * this manager.
     */
    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Old channel ids that deleteLegacyChannels removes on each construction so they stop
     * appearing in system settings.
     */
    private var legacyNewOrderChannelId = "new_order_channel_id"
    private var legacyAllNotificationsChannelId = "all_notifications_channel"
    private var legacyRouteChannelId = "route_notifications_channel"
    private var legacyCarArrivedChannelId = "passenger_car_arrived_notification_channel_id"

    /**
     * Each name below is only a default. loadChannelNames replaces it with a string resource
     * before any channel is created.
     */
    private var allNotificationsChannelName = "All notifications"
    private var allNotificationsChannelId = "all_notifications_channel_id"

    private var newOrderChannelName = "new order"
    private var newOrderChannelId = "new_order_notification_channel_id"

    private var closestOrderChannelName = "new closestOrder"
    private var closestOrderChannelId = "new_closest_order_channel_id"

    private var routeChannelName = "Маршрутка"
    private var routeChannelId = "route_notifications_channel_id"

    private var carArrivedChannelName = "Подача авто"
    private var carArrivedChannelId = "passenger_car_arrived_notification_channel_id"

    private var auctionChannelName = "Подача авто"
    private var auctionChannelId = "auction_life_time_finish_channel_id"

    private var manyOrdersChannelName = "Сейчас много заказов"
    private var manyOrdersChannelId = "many_orders_now"

    private var freeTimeChannelName = "Окончанание бесп ожидания"
    private var freeTimeChannelId = "quanetro_free_time_over"

    private var passengerChooseChannelName = "Клианте вас выбрал"
    private var passengerChooseChannelId = "passenger_choose_you"

    private var declineChannelName = "Клиант отказался от заказа"
    private var declineChannelId = "passenger_decline_order"

    private var suggestChannelName = "Клиант отказался от заказа"
    private var suggestChannelId = "passenger_suggest_order"

    private var crossedChannelName = "Клиант отказался от заказа"
    private var crossedChannelId = "crossed_channel_id"

    /**
     * No channel is created for this id here. isForegroundServiceChannelOn only reads it, and
     * getForegroundServiceChannelId returns it.
     */
    private var foregroundServiceChannelId = "kz.valtavan.aparupassenger"

    /**
     * Actions set on the Intents the notifications launch. Activities can read the action to tell
     * a tap on a notification from a normal start.
     */
    private val newClosestOrderAction = "new_closest_order_notification"
    private val newClosestOrderBackAction = "new_closest_order_notification_back"
    private val backAction = "new_closest_order_notification_back"

    /**
     * Request codes keep PendingIntents apart: two PendingIntents with the same code and equal
     * Intents are one object, whose extras FLAG_UPDATE_CURRENT overwrites.
     */
    private var newOrdersRequestCode = 100
    private var routeRequestCode = 101
    private var quanetroStartRequestCode = 102
    private var manyOrdersRequestCode = 103
    private var payOrderRequestCode = 104
    private var updateOrderRequestCode = 105
    private var freeTimeRequestCode = 106
    private var acceptedOrderRequestCode = 107
    private var clientDeclineRequestCode = 108
    private var suggestRequestCode = 109
    private var achievementRequestCode = 109
    private var unusedRequestCode = 110
    private var callBackRequestCode = 111
    private var intercityRequestCode = 112
    private var quanetroRequestCode = 113
    private var chatRequestCode = 114
    private var closestOrderRequestCode = 199

    /**
     * Notification ids: a notify call with an id that is already showing replaces that
     * notification instead of adding a second one.
     */
    private var auctionStartNotificationId = 500
    private var quanetroStartNotificationId = 501
    private var distributeNotificationId = 502
    private var feedNotificationId = 503
    private var cancelNotificationId = 504
    private val newOrdersNotificationId = 300
    private val routeNotificationId = 301
    private val auctionNotificationId = 302

    private val manyOrdersNotificationId = 303
    private val carArrivedNotificationId = 304
    private val payOrderNotificationId = 305
    private val updateOrderNotificationId = 314
    private val freeTimeNotificationId = 315
    private val acceptedOrderNotificationId = 306
    private val clientDeclineNotificationId = 307
    private val suggestNotificationId = 308
    private val achievementNotificationId = 316
    private val webNotificationId = 309
    private val callBackNotificationId = 310
    private val intercityNotificationId = 311
    private val quanetroNotificationId = 312
    private val messageNotificationId = 313
    private val closestOrderNotificationId = 399


    /**
     * Names must load before the channels are built, because a NotificationChannel takes its name
     * when constructed. Channels exist only from API 26, so older devices skip the channel setup
     * and get their sound per notification instead.
     */
    init {
        loadChannelNames()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The last legacy id equals carArrivedChannelId. That channel is therefore deleted
            // here and then rebuilt by createCarArrivedChannel further down this same block.
            deleteLegacyChannels()
            createAllNotificationsChannel()
            createRouteChannel()
            createNewOrderChannel()
            createClosestOrderChannel()
            createCarArrivedChannel()
            createAuctionChannel()
            createManyOrdersChannel()
            createQuanetroChannel()
            createPassengerChooseChannel()
            createDeclineChannel()
            createSuggestChannel()
            createCrossedChannel()
        }
    }

    /**
     * Dispatches on the SDK level: API 26+ uses the builder tied to a channel, older levels use
     * the builder that sets a sound per notification. Both give the same content, icon, tap
     * action, auto-cancel and alert-once behaviour.
     */
    private fun buildNotification(
        channelId: String,
        title: String,
        message: String,
        intent: PendingIntent,
        autoCancel: Boolean = false,
        onlyAlertOnce: Boolean = false
    ): Notification {
        val notification: Notification

        notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            buildChannelNotification(
                channelId,
                title,
                message,
                intent, autoCancel, onlyAlertOnce
            )
        } else {
            buildLegacyNotification(
                    channelId,
            title,
                    message,
                    intent, autoCancel, onlyAlertOnce)
        }
        return notification
    }

    /**
     * Pre-API 26 path, where no channel exists, so priority, lights and sound must be set on each
     * notification. Lights are yellow, 1000 ms on and 5000 ms off, and PRIORITY_HIGH asks older
     * systems for a heads-up display.
     */
    private fun buildLegacyNotification(
        channelId: String,
        title: String,
        message: String,
        intent: PendingIntent,
        autoCancel: Boolean = false,
        onlyAlertOnce: Boolean = false
    ): Notification {
        // BigTextStyle repeats the message so long text can expand beyond the single collapsed
        // line that setContentText shows.
        val builder = NotificationCompat.Builder(context)
            .setContentTitle(title)
            .setContentText(message)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.vector_drawable_logo
                )
            )
            .setLights(Color.YELLOW, 1000, 5000)
            .setContentIntent(intent)
            .setShowWhen(true)
            .setAutoCancel(autoCancel)
            .setOnlyAlertOnce(onlyAlertOnce)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(message)
            )

        // Mirrors the sound each channel gets in its create method, so a channel id plays the same
        // raw file on old and new devices. Example: closestOrderChannelId and auctionChannelId
        // both play playclosestorder. Any unlisted id, and allNotificationsChannelId, falls back
        // to the system default notification sound.
        val ringtoneUri: Uri = when (channelId) {
            allNotificationsChannelId -> RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            newOrderChannelId -> Uri.parse("android.resource://${context.packageName}/${R.raw.playnew}")
            closestOrderChannelId -> Uri.parse("android.resource://${context.packageName}/${R.raw.playclosestorder}")
            routeChannelId -> Uri.parse("android.resource://${context.packageName}/${R.raw.route_taxi}")
            carArrivedChannelId -> Uri.parse("android.resource://${context.packageName}/${R.raw.carishere}")
            auctionChannelId -> Uri.parse("android.resource://${context.packageName}/${R.raw.playclosestorder}")
            manyOrdersChannelId -> Uri.parse("android.resource://${context.packageName}/${R.raw.playupdate2}")
            freeTimeChannelId -> Uri.parse("android.resource://${context.packageName}/${R.raw.playcararrive}")
            passengerChooseChannelId -> Uri.parse("android.resource://${context.packageName}/${R.raw.playcararrive}")
            declineChannelId -> Uri.parse("android.resource://${context.packageName}/${R.raw.playdelete}")
            suggestChannelId -> Uri.parse("android.resource://${context.packageName}/${R.raw.distribnew}")
            crossedChannelId -> Uri.parse("android.resource://${context.packageName}/${R.raw.distribnew}")
            else -> RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }
        builder.setSound(ringtoneUri)
        // Runs last, after every other builder setting, so any icon or colour it applies stays on
        // the built notification.
        ImageUtils.applyLogoAndColor(builder, context)
        return builder.build()
    }

    /**
     * From API 23 FLAG_IMMUTABLE is passed together with FLAG_UPDATE_CURRENT. On every API level,
     * FLAG_UPDATE_CURRENT replaces the extras of an existing match with those of this intent.
     */
    private fun createActivityIntent(requestCode: Int, intent: Intent): PendingIntent {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    /**
     * Builds one PendingIntent that starts a whole stack of activities, with the last Intent in
     * the array on top. Callers put MainActivity first, so pressing back from the opened screen
     * lands in MainActivity.
     */
    private fun createActivitiesIntent(requestCode: Int, intents: Array<Intent>): PendingIntent {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23+ the immutable flag is tried first together with FLAG_UPDATE_CURRENT.
            try {
                PendingIntent.getActivities(
                    context,
                    requestCode,
                    intents,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            } catch (e: Exception) {
                // If the immutable attempt throws, the same stack is built without FLAG_IMMUTABLE
                // and the exception is reported. The notification still gets a working tap action.
                val pendingIntent = PendingIntent.getActivities(
                    context,
                    requestCode,
                    intents,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
                ErrorReporter.reportError(e)
                pendingIntent
            }
        } else {
            PendingIntent.getActivities(
                context,
                requestCode,
                intents,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    /**
     * Deleting an id that does not exist is allowed. These calls can therefore run on every start,
     * whether or not the old channels were ever created.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun deleteLegacyChannels() {
        notificationManager.deleteNotificationChannel(legacyNewOrderChannelId)
        notificationManager.deleteNotificationChannel(legacyAllNotificationsChannelId)
        notificationManager.deleteNotificationChannel(legacyRouteChannelId)
        notificationManager.deleteNotificationChannel(legacyCarArrivedChannelId)
    }

    /**
     * Replaces each default channel name with its localized string resource. It has to run before
     * the create methods, because a channel keeps the name it was constructed with.
     */
    private fun loadChannelNames() {
        allNotificationsChannelName =
            context.getString(R.string.all_notification_chanell_name)
        routeChannelName = context.getString(R.string.route_trip_chanell_name)
        closestOrderChannelName = context.getString(R.string.new_closest_order_chanell_name)
        newOrderChannelName = context.getString(R.string.new_order_chanell_name)
        carArrivedChannelName =
            context.getString(R.string.passenger_car_arrived_notification_channel_name)
        auctionChannelName = context.getString(R.string.auction_life_time_finish_channel_name)
        manyOrdersChannelName = context.getString(R.string.many_orders_now_channel_name)
        freeTimeChannelName = context.getString(R.string.quanetro_free_time_over_channel_name)
        passengerChooseChannelName = context.getString(R.string.passenger_choose_you_channel_name)
        declineChannelName = context.getString(R.string.passenger_decline_order_channel_name)
        suggestChannelName = context.getString(R.string.suggest_for_channel_name)
        crossedChannelName = context.getString(R.string.crossed_intercity_channel_name)
    }

    /**
     * The only channel created without a custom sound, so it uses the system default sound. That
     * matches the else branch in buildLegacyNotification.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createAllNotificationsChannel() {
        val channel = NotificationChannel(
            allNotificationsChannelId,
            allNotificationsChannelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        // A channel's sound and importance are fixed once it exists. Deleting it before creating
        // it again makes the current settings take effect on every construction.
        notificationManager.deleteNotificationChannel(allNotificationsChannelId)
        notificationManager.createNotificationChannel(channel)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createAuctionChannel() {
        val channel = NotificationChannel(
            auctionChannelId,
            auctionChannelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        // Each custom-sound channel builds the same AudioAttributes, with usage NOTIFICATION and
        // content type SPEECH. Only the raw file differs.
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        channel.setSound(
            Uri.parse("android.resource://${context.packageName}/${R.raw.playclosestorder}"),
            audioAttributes
        )
        // Same delete-then-create step as in the other channels, so a changed sound file applies
        // after the next start.
        notificationManager.deleteNotificationChannel(auctionChannelId)
        notificationManager.createNotificationChannel(channel)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createCrossedChannel() {
        val channel = NotificationChannel(
            crossedChannelId,
            crossedChannelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        channel.setSound(
            Uri.parse("android.resource://${context.packageName}/${R.raw.distribnew}"),
            audioAttributes
        )
        notificationManager.deleteNotificationChannel(crossedChannelId)
        notificationManager.createNotificationChannel(channel)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createManyOrdersChannel() {
        val channel = NotificationChannel(
            manyOrdersChannelId,
            manyOrdersChannelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        channel.setSound(
            Uri.parse("android.resource://${context.packageName}/${R.raw.playupdate2}"),
            audioAttributes
        )
        notificationManager.deleteNotificationChannel(manyOrdersChannelId)
        notificationManager.createNotificationChannel(channel)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createClosestOrderChannel() {
        val channel = NotificationChannel(
            closestOrderChannelId,
            closestOrderChannelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        channel.setSound(
            Uri.parse("android.resource://${context.packageName}/${R.raw.playclosestorder}"),
            audioAttributes
        )
        notificationManager.deleteNotificationChannel(closestOrderChannelId)
        notificationManager.createNotificationChannel(channel)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNewOrderChannel() {
        val channel = NotificationChannel(
            newOrderChannelId,
            newOrderChannelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        // This URI uses the R.raw field, matching the sound buildLegacyNotification() gives this
        // channel.
        channel.setSound(
            Uri.parse("android.resource://${context.packageName}/${R.raw.playnew}"),
            audioAttributes
        )
        notificationManager.deleteNotificationChannel(newOrderChannelId)
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Opens the NotificationClientDecline screen at once, beside the posted notification. Its
     * extras are title and text, plus whatever intentArgs resolve to, and any failure is reported
     * together with the args.
     */
    private fun startDeclineActivity(title: String, text: String, vararg intentArgs: Any) {
        try {
            val activityIntent = Intent(context, NotificationClientDecline::class.java)
            // NEW_TASK lets the activity start from the application context instead of an activity
            // context. NEW_DOCUMENT gives it its own entry among recent tasks.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            activityIntent.putExtra("title", title)
            activityIntent.putExtra("text", text)

            // Args are read in order, and a later arg overwrites typeNotification set by an
            // earlier one. Example from showClientDeclineNotification with (order, text,
            // "decline"): text other than "decline" writes "confirm", then the final "decline" arg
            // writes "decline". A FeedOrderModel arg is stored as JSON under feedOrder and leaves
            // typeNotification alone.
            for (intentArg in intentArgs) {
                if (intentArg is FeedOrderModel) {
                    activityIntent.putExtra("feedOrder", gson.toJson(intentArg))
                } else if (intentArg.toString() == "decline") {
                    activityIntent.putExtra("typeNotification", "decline")
                } else {
                    activityIntent.putExtra("typeNotification", "confirm")
                }
            }
            context.startActivity(activityIntent)
        } catch (throwable: Exception) {
            ErrorReporter.reportError(throwable, *intentArgs)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createCarArrivedChannel() {
        val channel = NotificationChannel(
            carArrivedChannelId,
            carArrivedChannelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        channel.setSound(
            Uri.parse("android.resource://${context.packageName}/${R.raw.carishere}"),
            audioAttributes
        )
        notificationManager.deleteNotificationChannel(carArrivedChannelId)
        notificationManager.createNotificationChannel(channel)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createPassengerChooseChannel() {
        val channel = NotificationChannel(
            passengerChooseChannelId,
            passengerChooseChannelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        channel.setSound(
            Uri.parse("android.resource://${context.packageName}/${R.raw.playcararrive}"),
            audioAttributes
        )
        notificationManager.deleteNotificationChannel(passengerChooseChannelId)
        notificationManager.createNotificationChannel(channel)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createDeclineChannel() {
        val channel = NotificationChannel(
            declineChannelId,
            declineChannelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        channel.setSound(
            Uri.parse("android.resource://${context.packageName}/${R.raw.playdelete}"),
            audioAttributes
        )
        notificationManager.deleteNotificationChannel(declineChannelId)
        notificationManager.createNotificationChannel(channel)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createRouteChannel() {
        val channel = NotificationChannel(
            routeChannelId,
            routeChannelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        channel.setSound(
            Uri.parse("android.resource://${context.packageName}/${R.raw.route_taxi}"),
            audioAttributes
        )
        notificationManager.deleteNotificationChannel(routeChannelId)
        notificationManager.createNotificationChannel(channel)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createSuggestChannel() {
        val channel = NotificationChannel(
            suggestChannelId,
            suggestChannelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        channel.setSound(
            Uri.parse("android.resource://${context.packageName}/${R.raw.distribnew}"),
            audioAttributes
        )
        notificationManager.deleteNotificationChannel(suggestChannelId)
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Builds the free-time channel under freeTimeChannelId and freeTimeChannelName. It shares the
     * playcararrive sound with the passenger-choose channel.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createQuanetroChannel() {
        val channel =
            NotificationChannel(freeTimeChannelId, freeTimeChannelName, NotificationManager.IMPORTANCE_HIGH)
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        channel.setSound(Uri.parse("android.resource://" + context.packageName + "/" + R.raw.playcararrive), audioAttributes)
        notificationManager.deleteNotificationChannel(freeTimeChannelId)
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * A named TypeToken subclass keeps the generic type List<Wp>, so Gson can turn the waypoint
     * JSON into Wp objects instead of raw maps.
     */
    private class WpListTypeToken : TypeToken<List<Wp>>()

    /**
     * Builds the notification body for a route order: first and last waypoint, then a bonus and
     * markup line, a service name and the order details, each added only when non-empty.
     */
    private fun buildOrderSummary(order: FeedModel): String {
        /**
         * wp_str must parse to a list with at least one waypoint, because the next line reads the
         * first and last elements.
         */
        val waypoints = gson.fromJson<List<Wp>>(
            order.wp_str,
            WpListTypeToken().type
        )
        /**
         * Joins the first and last waypoint with an arrow. With a single waypoint both ends are
         * the same element.
         */
        var summary = waypoints[0].str + "→" + waypoints[waypoints.size - 1].str

        /**
         * Bonus text comes first, followed by a space, then the markup as a multiplier. Example:
         * markup 25 gives 25 / 100 + 1 = 1.25, written as "x1.25". A markup of 0 or null adds
         * nothing.
         */
        val markupLabel = buildString {
            if (order.getIsBonus() != null && order.getIsBonus() == true)
                append(context.getString(R.string.plus_bonus)).append(" ")

            if (order.markup != null &&
                order.markup.toInt() != 0)
                append("x").append(order.markup.toDouble() / 100 + 1)
        }

        if (markupLabel.isNotEmpty()) {
            // trimIndent drops the leading and trailing whitespace-only lines and the shared
            // indent. Only the label itself is appended. Example: "A→B" with label "x1.25" becomes
            // "A→Bx1.25".
            summary += (" \n\t\t\t" + markupLabel + "\n\t    \t").trimIndent()
        }

        /**
         * Only ordertypeid 4 adds the service_sober_driver string. Every other value, and null,
         * adds nothing.
         */
        val serviceName = if (order.ordertypeid != null &&
                order.ordertypeid.toInt() == 4
        ) {
            context.getString(R.string.service_sober_driver)
        } else ""

        if (serviceName.isNotEmpty()) {
            summary += ("\n\t    \t" + serviceName + "\n\t    \t").trimIndent()
        }

        /**
         * Null details and empty details both become "", so the isNotEmpty check below skips them.
         */
        val detailsText = if (order.details == null ||
                order.details!!.isEmpty()) {
            ""
        } else order.details

        if (detailsText!!.isNotEmpty()) {
            summary += ("\n\t    \t" + detailsText + "\n\t    \t").trimIndent()
        }

        return summary
    }

    /**
     * Makes the notification title from the order distance. preciseRange is used only when the
     * user's isPreciseRange preference is on. Otherwise range is used, and when both are null the
     * title is empty.
     */
    private fun buildDistanceText(order: FeedModel): String {
        return when {
            order.preciseRange != null && preferences.isPreciseRange ->
                String.format(context.getString(R.string.order_dist), TextFormatter.formatDistance(order.preciseRange!!.toDouble()))
            order.range != null ->
                String.format(context.getString(R.string.order_dist), TextFormatter.formatDistance(order.range!!.toDouble()))
            else -> ""
        }
    }

    /**
     * API 26+ path. Sound and lights come from the channel passed in, so, unlike
     * buildLegacyNotification, no setSound call is made here.
     */
    private fun buildChannelNotification(
        channelId: String,
        title: String,
        message: String,
        intent: PendingIntent,
        autoCancel: Boolean = false,
        onlyAlertOnce: Boolean = false
    ): Notification {
        // The channel id passed to the builder decides which sound and importance the system uses.
        // It must name a channel that init has created.
        val builder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(title)
            .setContentText(message)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.vector_drawable_logo
                )
            )
            .setLights(Color.YELLOW, 1000, 5000)
            .setContentIntent(intent)
            .setShowWhen(true)
            .setAutoCancel(autoCancel)
            .setOnlyAlertOnce(onlyAlertOnce)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(message)
            )
        ImageUtils.applyLogoAndColor(
            builder,
            context
        )
        return builder.build()
    }

    /**
     * Posts the route-order alert on the closest-order channel, with the distance as title and the
     * summary from buildOrderSummary as body. A tap opens DriverInfoOrderFirstActivity on top of
     * MainActivity, and the order travels as JSON under driverFeed with from = "push".
     */
    fun showRouteNotification(order: FeedModel) {
        val feedOrderString = gson.toJson(order)
        val activityIntent = Intent(context, DriverInfoOrderFirstActivity::class.java)
        activityIntent.action = newClosestOrderAction
        activityIntent.setPackage(ValtavanApplication.getInstance().packageName)
        val mainIntent = Intent(context, MainActivity::class.java)
        mainIntent.action = newClosestOrderBackAction
        mainIntent.setPackage(ValtavanApplication.getInstance().packageName)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val bundle = Bundle()
        bundle.putString("driverFeed", feedOrderString)
        bundle.putString("from", "push")
        activityIntent.putExtras(bundle)
        // SINGLE_TOP with CLEAR_TOP reuses a running DriverInfoOrderFirstActivity and removes
        // anything above it, instead of stacking a second copy.
        activityIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The order id is the request code, so each order keeps its own PendingIntent and extras.
        // taxiorderid must be non-null and numeric here.
        val intentPending =
            createActivitiesIntent(order.taxiorderid!!.toInt(), arrayOf(mainIntent, activityIntent))
        val notification = buildNotification(
            closestOrderChannelId,
            buildDistanceText(order),
            buildOrderSummary(order),
            intentPending,
            autoCancel = false,
            onlyAlertOnce = false
        )
        // Every route order is posted under the one routeNotificationId, so a new order replaces
        // the one still showing.
        notificationManager.notify(routeNotificationId, notification)
    }

    /**
     * Posts only when a session id exists and the driver's notification flag is on. Otherwise the
     * call does nothing.
     */
    fun showNewOrdersNotification() {
        if (preferences.sessionId != null &&
            preferences.isDriverNotificationFlag
        ) {
            val title = context.getString(R.string.menu1)
            val text = context.getString(R.string.new_orders_in_feed)
            val intent = Intent(context, MainActivity::class.java)
            intent.action = "NEW_ORDERS"
            intent.setPackage(ValtavanApplication.getInstance().packageName)
            intent.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            val pendingIntent =
                createActivityIntent(newOrdersRequestCode, intent)
            val notification =
                buildNotification(newOrderChannelId, title, text, pendingIntent, false, false)
            notificationManager.notify(newOrdersNotificationId, notification)
        }
    }

    fun showAuctionNotification(title: String, message: String) {
        val backIntent = Intent(context, MainActivity::class.java)
        backIntent.action = backAction
        backIntent.setPackage(ValtavanApplication.getInstance().packageName)
        val pendingIntent =
            createActivityIntent(routeRequestCode, backIntent)
        val notification =
            buildNotification(auctionChannelId, title, message, pendingIntent, false, false)
        notificationManager.notify(auctionNotificationId, notification)
    }

    /**
     * Posts only while a session exists and the app is in the background. It uses the car-arrived
     * channel and posts under carArrivedNotificationId, so cancelling it needs that id.
     */
    fun showQuanetroStartNotification(title: String, message: String) {
        if (preferences.sessionId != null &&
            preferences.isOnBackground
        ) {
            val startIntent = Intent(context, MainActivity::class.java)
            startIntent.action = "quanetro_start_close_notification"
            startIntent.setPackage(ValtavanApplication.getInstance().packageName)
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val pendingIntent =
                createActivityIntent(quanetroStartRequestCode, startIntent)
            val notification =
                buildNotification(
                    carArrivedChannelId,
                    title,
                    message,
                    pendingIntent,
                    false,
                    false
                )
            notificationManager.notify(carArrivedNotificationId, notification)
        }
    }

    /**
     * Uses an empty body, so only the title shows. A tap opens DriverInfoOrderSecondActivity with
     * type = leaving_city.
     */
    fun showIntercityNotification(title: String) {
        val orderIntent = Intent(context, DriverInfoOrderSecondActivity::class.java)
        orderIntent.action = "crossed_intercity_notification"
        orderIntent.setPackage(ValtavanApplication.getInstance().packageName)
        orderIntent.putExtra("type", "leaving_city")
        val pendingIntent =
            createActivityIntent(intercityRequestCode, orderIntent)
        val notification =
            buildNotification(allNotificationsChannelId, title, "", pendingIntent, false, false)
        notificationManager.notify(intercityNotificationId, notification)
    }

    /**
     * Shares backAction with showAuctionNotification and showMessageNotification. The different
     * request codes keep each tap action a separate PendingIntent.
     */
    fun showClosestOrderNotification(title: String, message: String) {
        val backIntent = Intent(context, MainActivity::class.java)
        backIntent.action = backAction
        backIntent.setPackage(ValtavanApplication.getInstance().packageName)
        val pendingIntent = createActivityIntent(closestOrderRequestCode, backIntent)
        val notification =
            buildNotification(allNotificationsChannelId, title, message, pendingIntent, false, false)
        notificationManager.notify(closestOrderNotificationId, notification)
    }

    /**
     * Uses the message stored with the suggested order as the title, falling back to the
     * order_suggest_name string. The body stays empty.
     */
    fun showSuggestNotification() {
        val suggestData = preferences.suggestedOrderData
        var suggestMessage =
            context.getString(R.string.order_suggest_name)
        if (suggestData != null) {
            try {
                // JSON that fails to parse is reported, and the default title stays, so the
                // notification still posts.
                val orderDistribute = gson.fromJson(suggestData, OrderDistribute::class.java)
                if (orderDistribute.message != null) {
                    suggestMessage = orderDistribute.message
                }
            } catch (e: Exception) {
                ErrorReporter.reportError(e)
            }
        }
        val activityIntent =
            Intent(context, NotificationSuggestOrderActivityJa::class.java)
        activityIntent.action = "create_notification_for_suggested_order"
        activityIntent.setPackage(ValtavanApplication.getInstance().packageName)
        activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent = createActivityIntent(suggestRequestCode, activityIntent)
        val notification =
            buildNotification(
                suggestChannelId,
                suggestMessage,
                "",
                pendingIntent,
                false,
                false
            )
        notificationManager.notify(suggestNotificationId, notification)
    }

    /**
     * Posts a fixed title and text from string resources. A tap opens MainActivity with action
     * MANY_ORDERS_NOW.
     */
    fun showManyOrdersNotification() {
        val title = context.getString(R.string.many_orders_now_title)
        val text = context.getString(R.string.many_orders_now_content)
        val intent = Intent(context, MainActivity::class.java)
        intent.action = "MANY_ORDERS_NOW"
        intent.setPackage(ValtavanApplication.getInstance().packageName)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
        )
        var pendingIntent =
            createActivityIntent(manyOrdersRequestCode, intent)
        val notification =
            buildNotification(manyOrdersChannelId, title, text, pendingIntent, false, false)
        notificationManager.notify(manyOrdersNotificationId, notification)
    }

    /**
     * A tap opens AchievementsActivity on top of MainActivity, so back returns to the main screen.
     */
    fun showAchievementNotification(message: String) {
        val title = context.getString(R.string.my_results)
        val achievemenIntent = Intent(context, AchievementsActivity::class.java)
        achievemenIntent.action = "new_achievement_notification"
        achievemenIntent.setPackage(ValtavanApplication.getInstance().packageName)
        achievemenIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TOP

        val backIntent = Intent(context, MainActivity::class.java)
        backIntent.action = "new_achievement_notification_back"
        backIntent.setPackage(ValtavanApplication.getInstance().packageName)
        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent =
            createActivitiesIntent(achievementRequestCode, arrayOf(backIntent, achievemenIntent))
        val notification =
            buildNotification(allNotificationsChannelId, title, message, pendingIntent, false, false)
        notificationManager.notify(achievementNotificationId, notification)
    }

    /**
     * Posts on the general channel under messageNotificationId, so a newer message replaces the
     * older one still showing.
     */
    fun showMessageNotification(message: String) {
        val title = context.getString(R.string.new_message)
        val intent = Intent(context, MainActivity::class.java)
        intent.action = backAction
        intent.setPackage(ValtavanApplication.getInstance().packageName)
        val pendingIntent = createActivityIntent(chatRequestCode, intent)
        val notification =
            buildNotification(allNotificationsChannelId, title, message, pendingIntent, false, false)
        notificationManager.notify(messageNotificationId, notification)
    }

    /**
     * Reports whether the user has switched off the channel under foregroundServiceChannelId.
     */
    fun isForegroundServiceChannelOn(): Boolean {
        try {
            val channel =
                notificationManager.getNotificationChannel(foregroundServiceChannelId)
            // IMPORTANCE_NONE means the user turned the channel off. Any other importance counts
            // as on.
            return channel.importance != NotificationManager.IMPORTANCE_NONE
        } catch (e: Exception) {
            ErrorReporter.reportError(e, "checkForegroundServiceNotificationChannelOn")
        }
        // Reached only after an exception, for example when no channel has this id and the lookup
        // yields null. The answer is then true.
        return true
    }

    /** Clears the accepted-order notification, so the next showOrder() posts it afresh. */
    fun reset() {
        notificationManager.cancel(acceptedOrderNotificationId)
    }

    /** Posts the accepted-order notification for this order (DriverInfoFragment.refreshOrder). */
    fun showOrder(feedOrderModel: FeedOrderModel) {
        showOrderAcceptedNotification(feedOrderModel)
    }

    /**
     * Posted on the passenger-choose channel. A tap opens DriverInfoOrderSecondActivity with the
     * order as JSON under feedOrder and type = openAcceptedOrder, above MainActivity.
     */
    fun showOrderAcceptedNotification(feedOrderModel: FeedOrderModel) {
        val title = context.getString(R.string.client_chose_you)
        val text = context.getString(R.string.your_order_accepted_go)
        val orderIntent = Intent(context, DriverInfoOrderSecondActivity::class.java)
        orderIntent.action = "new_accepted_feed_notification"
        orderIntent.setPackage(ValtavanApplication.getInstance().packageName)
        val bundle = Bundle()
        bundle.putString("feedOrder", gson.toJson(feedOrderModel))
        bundle.putString("type", "openAcceptedOrder")
        orderIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        orderIntent.putExtras(bundle)
        val backIntent = Intent(context, MainActivity::class.java)
        backIntent.action = "new_accepted_feed_notification_back"
        backIntent.setPackage(ValtavanApplication.getInstance().packageName)
        backIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
        )
        // Since the request code is fixed, FLAG_UPDATE_CURRENT puts the newest order's JSON into
        // the existing PendingIntent, so an older notification's tap action carries the newest
        // order too.
        val intentPending =
            createActivitiesIntent(acceptedOrderRequestCode, arrayOf(backIntent, orderIntent))
        val notification =
            buildNotification(passengerChooseChannelId, title, text, intentPending, false, false)
        notificationManager.notify(acceptedOrderNotificationId, notification)
    }

    /**
     * Sends an in-process local broadcast with action NOTIFICATION_ACTIVITY and type = finish.
     * Only receivers registered with LocalBroadcastManager for that action get it.
     */
    fun sendFinishBroadcast() {
        val intent = Intent("NOTIFICATION_ACTIVITY")
        intent.putExtra("type", "finish")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Acts only when PassengerUtils has a current order. It starts the decline screen at once and
     * also posts a decline notification. The text argument goes to the screen, while the
     * notification body is a fixed string resource.
     */
    fun showClientDeclineNotification(text: String) {
        val currentOrder = PassengerUtils.companion.getFirstOrder()
        if (currentOrder != null) {
            val title = context.getString(R.string.client_decline)
            val message = context.getString(R.string.respected_driver_client_decline)
            val declineIntent = Intent(context, MainActivity::class.java)
            declineIntent.action = "client_decline_window_notification"
            declineIntent.setPackage(ValtavanApplication.getInstance().packageName)
            declineIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP

            val pendingIntent =
                createActivityIntent(clientDeclineRequestCode, declineIntent)
            // The order object and the text go in before "decline", so typeNotification ends as
            // "decline". The loop in startDeclineActivity shows why.
            startDeclineActivity(
                title,
                text,
                currentOrder,
                text,
                "decline"
            )
            val notification =
                buildNotification(
                    declineChannelId,
                    title,
                    message,
                    pendingIntent,
                    false,
                    false
                )
            notificationManager.notify(clientDeclineNotificationId, notification)
        }
    }

    /**
     * Posts only when a session id exists. It uses the route channel, so it plays route_taxi on
     * every API level.
     */
    fun showPayOrderNotification(title: String, message: String) {
        if (preferences.sessionId != null) {
            val payOrderIntent = Intent(context, MainActivity::class.java)
            payOrderIntent.action = "pay_order_route_notification"
            payOrderIntent.setPackage(ValtavanApplication.getInstance().packageName)
            payOrderIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            val pendingIntent =
                createActivityIntent(payOrderRequestCode, payOrderIntent)
            val notification =
                buildNotification(routeChannelId, title, message, pendingIntent, false, false)
            notificationManager.notify(payOrderNotificationId, notification)
        }
    }

    /**
     * Posts under freeTimeNotificationId with an empty body. Each call replaces the previous
     * free-time alert.
     */
    fun showFreeTimeOverNotification(title: String) {
        val intent = Intent(context, MainActivity::class.java)
        intent.action = "quanetro_free_time_over_notification"
        intent.setPackage(ValtavanApplication.getInstance().packageName)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
        )
        val pendingIntent =
            createActivityIntent(freeTimeRequestCode, intent)
        val notification =
            buildNotification(freeTimeChannelId, title, "", pendingIntent, false, false)
        notificationManager.notify(freeTimeNotificationId, notification)
    }

    fun getDistributeNotificationId(): Int {
        return distributeNotificationId
    }

    /**
     * Passes orderId as an extra. SINGLE_TOP alone reuses DriverInfoOrderSecondActivity only when
     * it is already on top.
     */
    fun showQuanetroNotification(orderId: String) {
        val title = context.getString(R.string.quanetro_running)
        val intent = Intent(context, DriverInfoOrderSecondActivity::class.java)
        val bundle = Bundle()
        bundle.putString("orderId", orderId)
        intent.action = "taksometr_notification"
        intent.setPackage(ValtavanApplication.getInstance().packageName)
        intent.putExtras(bundle)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent = createActivityIntent(quanetroRequestCode, intent)
        val notification =
            buildNotification(allNotificationsChannelId, title, "", pendingIntent, false, false)
        notificationManager.notify(quanetroNotificationId, notification)
    }

    /**
     * The two true arguments make this notification close when tapped and alert only on its first
     * post while it keeps callBackNotificationId. ChatActivity gets value as an extra and opens
     * above MainActivity.
     */
    fun showCallBackNotification(title: String, message: String, value: String) {
        val activityIntent = Intent(context, ChatActivity::class.java)
        activityIntent.putExtra("value", value)
        activityIntent.action = "send_call_back_notification"
        activityIntent.setPackage(ValtavanApplication.getInstance().packageName)
        val backIntent = Intent(context, MainActivity::class.java)
        backIntent.action = "send_call_back_notification_back"
        backIntent.setPackage(ValtavanApplication.getInstance().packageName)
        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent =
            createActivitiesIntent(callBackRequestCode, arrayOf(backIntent, activityIntent))
        val notification =
            buildNotification(allNotificationsChannelId, title, message, pendingIntent, true, true)
        notificationManager.notify(callBackNotificationId, notification)
    }

    fun showOrderUpdatedNotification(feedOrderModel: FeedOrderModel) {
        val title = context.getString(R.string.respected_driver)
        val text = context.getString(R.string.order_updated)
        val activityIntent = Intent(context, DriverInfoOrderSecondActivity::class.java)
        activityIntent.action = "update_order_notification"
        activityIntent.setPackage(ValtavanApplication.getInstance().packageName)
        val bundle = Bundle()
        bundle.putString("feedOrder", gson.toJson(feedOrderModel))
        bundle.putString("type", "openAcceptedOrder")
        activityIntent.putExtras(bundle)
        activityIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        val backIntent = Intent(context, MainActivity::class.java)
        backIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
        )
        backIntent.action = "update_order_notification_back"
        backIntent.setPackage(ValtavanApplication.getInstance().packageName)
        val pendingIntent =
            createActivitiesIntent(updateOrderRequestCode, arrayOf(backIntent, activityIntent))
        val notification =
            buildNotification(allNotificationsChannelId, title, text, pendingIntent, false, false)
        notificationManager.notify(updateOrderNotificationId, notification)
    }

    /**
     * Opens WebViewActivity on baseUrl + "/Page/Details/" + page. Example: page "5" gives
     * ".../Page/Details/5", with title as a second extra.
     */
    fun showWebNotification(title: String, message: String, page: String) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.action = "firebase_notificaiton_with_url"
        intent.setPackage(ValtavanApplication.getInstance().packageName)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("url", Uri.parse(ServerUrls.baseUrl + "/Page/Details/"
                + page)
            .toString())
        intent.putExtra("title", title)
        val pendingIntent =
            createActivityIntent(IdGenerator.nextId(), intent)
        val notification =
            buildNotification(allNotificationsChannelId, title, message, pendingIntent, true, true)
        notificationManager.notify(webNotificationId, notification)
    }

    fun getAuctionStartNotificationId(): Int {
        return auctionStartNotificationId
    }

    fun getQuanetroNotificationId(): Int {
        return quanetroNotificationId
    }

    /**
     * Removes every notification this app has posted, including the ones posted under the ids
     * returned by the getters below.
     */
    fun cancelAllNotifications() {
        notificationManager.cancelAll()
    }

    fun cancelNotification(id: Int) {
        notificationManager.cancel(id)
    }

    /**
     * Callers that start a foreground service take the channel id from here, and
     * isForegroundServiceChannelOn checks the same id.
     */
    fun getForegroundServiceChannelId(): String {
        return foregroundServiceChannelId
    }

    fun getAchievementNotificationId(): Int {
        return achievementNotificationId
    }

    fun getRouteNotificationId(): Int {
        return routeNotificationId
    }

    fun getMessageNotificationId(): Int {
        return messageNotificationId
    }

    fun getNewOrdersNotificationId(): Int {
        return newOrdersNotificationId
    }

    fun getAcceptedOrderNotificationId(): Int {
        return acceptedOrderNotificationId
    }

    fun getClientDeclineNotificationId(): Int {
        return clientDeclineNotificationId
    }

    fun getQuanetroStartNotificationId(): Int {
        return quanetroStartNotificationId
    }

    fun getSuggestNotificationId(): Int {
        return suggestNotificationId
    }

    fun getFeedNotificationId(): Int {
        return feedNotificationId
    }

    fun getCancelNotificationId(): Int {
        return cancelNotificationId
    }

    /**
     * Lazily created singleton. Construction deletes and recreates the channels, so this happens
     * once per process, on the first getInstance() call.
     */
    companion object {
        private var instance: NotificationHelper? = null

        /**
         * Synchronized, so threads calling it at the same moment get one instance and the channel
         * setup runs only once.
         */
        @Synchronized
        fun getInstance(): NotificationHelper {
            if (instance == null) {
                instance = NotificationHelper()
            }
            return instance!!
        }
    }
}
