/*
 * Runs a callback on a background thread and hands back a handle for the work in progress.
 * showWithTask builds a fresh ProgressDialogs, whose handle takes the waiting texts from app
 * resources. ProgressTask runs the callback off the main thread. Once it returns, the task calls
 * cancel and then dismiss on that handle on the main thread. The handle's cancel runs its own
 * callback if one is set; dismiss hides any dialog it holds and clears the reference.
 */
package app.common;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public class ProgressDialogs {
    /**
     * Both texts are read each time a ProgressDialogs is built, which needs the application
     * context to exist.
     */
    private String waitingMessage = ValtavanApplication.getContext().getString(R.string.waiting);
    private String pleaseWaitMessage = ValtavanApplication.getContext().getString(R.string.please_wait);
    private Boolean cancellable = false;

    public class ProgressHandle {
        private String title, message;
        private Boolean cancellable;
        private ProgressDialog dialog = null;
        private Callback callback;

        public ProgressHandle(String title, String message, Boolean cancellable) {
            this.title = title;
            this.message = message;
            this.cancellable = cancellable;
        }

        public void cancel() {
            if(callback != null) callback.run();
        }

        public void dismiss() {
            if(dialog != null) dialog.hide();
            dialog = null;
        }
    }

    private class TaskParams {
        private final Callback callback;
        private ProgressHandle handle;

        public TaskParams(Callback callback, ProgressHandle handle) {
            this.callback = callback;
            this.handle = handle;
        }
    }

    private class ProgressTask extends AsyncTask<TaskParams, Void, Void> {
        private Callback callback = null;
        private ProgressHandle handle = null;

        @Override
        protected Void doInBackground(TaskParams... params) {
            // Only the first parameter object is used.
            this.callback = params[0].callback;
            this.handle = params[0].handle;
            // This runs on a worker thread, so the callback must not touch views. A null callback
            // just finishes at once.
            if(callback != null) callback.run();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            this.handle.cancel();
            this.handle.dismiss();
            super.onPostExecute(aVoid);
        }
    }

    public static ProgressHandle showWithTask(Callback callback) {
        return new ProgressDialogs().startTask(callback);
    }

    private ProgressHandle startTask(Callback callback) {
        ProgressHandle handle = new ProgressHandle(waitingMessage, pleaseWaitMessage, cancellable);
        new ProgressTask().execute(new TaskParams(callback, handle));
        return handle;
    }

    public interface Callback {
        public void run();
    }
}
