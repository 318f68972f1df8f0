package app.chat;

import android.app.Activity;
import android.content.Context;

import app.common.PreferenceStore;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The launcher-icon badge that shows the number of unread support chat messages (the count kept
 * as text in PreferenceStore.getUnreadMessagesCount).
 */
public class ChatBadge {

    private ChatBadge() {
    }

    /**
     * Shows the stored unread count on the launcher icon, or removes the badge when it is 0 or
     * not a number.
     */
    public static void updateBadge(Activity activity) {
        Context context = activity.getApplicationContext();
        int count = 0;
        try {
            count = Integer.parseInt(new PreferenceStore(context).getUnreadMessagesCount());
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (count > 0) {
            ShortcutBadger.applyCount(context, count);
        } else {
            ShortcutBadger.removeCount(context);
        }
    }

    /**
     * Clears the stored unread count and removes the badge, for example on logout.
     */
    public static void reset(Context context) {
        new PreferenceStore(context).setUnreadMessagesCount("0");
        ShortcutBadger.removeCount(context);
    }
}
