/*
 * Supplies images for Html text rendering: each request gets an empty WrappedDrawable at once, and
 * an AsyncTask downloads the image in the background. When the download finishes on the main
 * thread, the real drawable becomes the placeholder's delegate with density-scaled bounds. The
 * activity's loading dialog is then hidden, and the anchor view is laid out and redrawn so the
 * image appears. The activity provides the display metrics, the error toast's context and the
 * loading dialog for every task.
 */
package app.htmlimage;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.device.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.driver.InterviewActivity;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

 public class HtmlImageGetter implements Html.ImageGetter {

    View anchorView;
    InterviewActivity activity;




    public HtmlImageGetter(View anchorView, InterviewActivity activity) {

        this.activity=activity;
        this.anchorView = anchorView;
    }

    @Override
    public Drawable getDrawable(String source) {
        WrappedDrawable wrapper = new WrappedDrawable();


            // The wrapper is returned before the download ends, so Html lays it out with empty
            // bounds until onPostExecute sizes it.
            new ImageDownloadTask(wrapper).execute(source);
        return wrapper;
    }




    public class ImageDownloadTask extends AsyncTask<String, Void, Drawable> {

        WrappedDrawable target;

        public ImageDownloadTask(WrappedDrawable target) {

            this.target = target;
        }


        // Вот такой у нас способ открытия стрима
        private InputStream openStream(String url) throws IOException {
            return new URL(url).openStream();
        }




        @Override
        protected Drawable doInBackground(String... params) {
            // Only the first URL is used; getDrawable always passes exactly one.
            return decodeDrawable(params[0]);
        }


        public Drawable decodeDrawable(String url) {
            InputStream in = null;
            try {
                // Читаем из загруженного потока
                in = openStream(url);
                Drawable drawable = Drawable.createFromStream(in, "src");

                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                // Bounds are the intrinsic size times display density, truncated to int and then
                // passed through BitmapUtils.dpToPx; a 100px-wide image at density 2 gives 200
                // before that call.
                int r_width = BitmapUtils.dpToPx((int) (drawable.getIntrinsicWidth() * dm.density + 0));
                int r_height = BitmapUtils.dpToPx((int) (drawable.getIntrinsicHeight() * dm.density + 0));
                drawable.setBounds(0, 0, r_width, r_height);
                return drawable;
            } catch (Exception e) {
                // Any failure, including a stream that Drawable.createFromStream cannot decode,
                // ends here with null, and onPostExecute then shows the error toast.
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }


        // При отрисовке нашей view в случае загрузки изображения из интернета просто заменяем в нем Drawable
        @Override
        protected void onPostExecute(Drawable result) {
            try {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                //определяем ширину и высоту и конвертим
                int r_width = BitmapUtils.dpToPx((int) (result.getIntrinsicWidth() * dm.density + 0));
                int r_height = BitmapUtils.dpToPx((int) (result.getIntrinsicHeight() * dm.density + 0));
                result.setBounds(0, 0, r_width, r_height);


                Log.e("size img 1", "" + (result.getIntrinsicWidth() * dm.density) + " " + (result.getIntrinsicHeight() * dm.density)
                        + " " + result.getIntrinsicWidth() + " " + result.getIntrinsicHeight() + " " + dm.density + " " + dm.densityDpi);


                // Setting the delegate makes the placeholder draw the downloaded image, and the
                // placeholder's own bounds must match so the text layout reserves that space.
                target.delegate = result;
                target.setBounds(0, 0, r_width, r_height);
            } catch (Exception ex) {
                Toast.makeText(activity, ValtavanApplication.getContext().getString(R.string.photo_upload_error), Toast.LENGTH_LONG).show();
            }
            // Runs after success and after the error toast alike.
            activity.hideLoadingDialog();
            if (anchorView instanceof TextView) {
                // The text is set again so its layout makes room for the placeholder's new bounds.
                ((TextView) anchorView).setText(((TextView) anchorView).getText());
            }
            anchorView.invalidate();

        }
    }
}
