/*
 * Wraps a callback as a task: execute invokes it once and returns -1, while the tag and keepAlive
 * flag are only stored.
 */
package app.tasks;

import app.callbacks.a_2;

public final class ActionTask extends Task {
    final a_2 action;
    final boolean keepAlive;
    final String tag;

    @Override
    public long execute() {
        this.action.invoke();
        return -1;
    }

    public ActionTask(a_2 action2, String str, boolean z, String str2, boolean z2) {
        super(str2, z2);
        this.action = action2;
        this.tag = str;
        this.keepAlive = z;
    }

}
