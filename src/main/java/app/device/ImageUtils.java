/*
 * Shows a photo in a title-less dialog, loaded with Picasso either from a local file or from the
 * server base URL. The image view is resized to keep the photo's aspect ratio. A null or empty
 * path shows a toast instead of a dialog. Also resolves a color resource and styles notification
 * builders with the app icon and color.
 */
package app.device;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.PicassoProvider;
import app.common.ServerUrls;
import app.common.ToastUtils;

public class ImageUtils {

    /**
     * Supplies the base URL that is prefixed to server-relative image paths.
     */
    private static ServerUrls serverUrls = new ServerUrls();

    /**
     * The dialog is shown before the load starts, so the placeholder appears first. The target
     * then fills the dialog's image view with the bitmap or the error drawable.
     */
    public static void showPhotoDialog(final Context context, String imagePath) {
        if (imagePath != null && !imagePath.isEmpty()) {
            final Dialog nagDialog = new Dialog(context);
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nagDialog.setContentView(R.layout.image_show);
            nagDialog.show();
            final ImageView imageView = nagDialog.findViewById(R.id.photoPopUpImageView);
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Only the shorter side is resized to keep the aspect ratio. At density 2, a
                    // 200x400 bitmap gives heightDp=200, widthDp=100, maxSidePx=600, so width
                    // becomes 600/200*100 = 300px. A square bitmap keeps its layout size.
                    double heightDp, widthDp, maxSidePx;
                    heightDp = (double) bitmap.getHeight() / context.getResources().getDisplayMetrics().density;
                    widthDp = (double) bitmap.getWidth() / context.getResources().getDisplayMetrics().density;
                    maxSidePx = context.getResources().getDisplayMetrics().density * 300.0;
                    if (heightDp > widthDp) {
                        imageView.getLayoutParams().width = (int) (maxSidePx / heightDp * widthDp);
                    } else if (heightDp < widthDp) {
                        imageView.getLayoutParams().height = (int) (maxSidePx / widthDp * heightDp);
                    }
                    imageView.requestLayout();
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    imageView.setImageDrawable(errorDrawable);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // The tag keeps the target referenced while Picasso loads, since Picasso holds targets
            // weakly. Placeholder and error use the same drawable, so a failed load looks like the
            // default picture.
            imageView.setTag(target);
            // local files live under the app's own directory, everything else is loaded from the server
            if (imagePath.contains("kz.valtavan.aparupassenger"))
                PicassoProvider.getInstance(context).client.load(new File(imagePath)).placeholder(R.drawable.man).error(R.drawable.man).into(target);
            else
                PicassoProvider.getInstance(context).client.load(serverUrls.getBaseUrl() + imagePath).placeholder(R.drawable.man).error(R.drawable.man).into(target);

        } else ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.no_photo));
    }

    /**
     * color must be a color resource id, not a color value, because it is passed to
     * Resources.getColor.
     */
    public static int getColorCompat(Context context, int color) {
        return context.getResources().getColor(color);
    }

    /**
     * Sets the white logo as the small icon and the orange color as the accent, changing the given
     * builder in place.
     */
    public static void applyLogoAndColor(NotificationCompat.Builder builder, Context context) {
        builder.setSmallIcon(R.drawable.valtavan_logo_white).
                setColor(context.getResources().getColor(R.color.new_orange));
    }
}
