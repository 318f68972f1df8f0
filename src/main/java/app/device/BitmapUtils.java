/*
 * Static helpers for images and screen units. One builds a Picasso Target that center-crops a
 * loaded bitmap to a square and shows it in an ImageView. Two convert dp to pixels from display
 * density but differ in where the metrics come from and how they round. One parses an integer
 * without throwing. The helpers share no state.
 */
package app.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public class BitmapUtils {
    /**
     * The caller passes the returned target to a Picasso load. The view's tag keeps a reference to
     * it, because Picasso holds targets only weakly and could drop it before the load completes.
     */
    public static Target cropToSquare(ImageView imageView) {

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Bitmap cropped;
                // The square's side is the shorter dimension, centered along the longer one. A
                // 400x300 bitmap gives an x offset of 200-150 = 50 and a 300x300 crop. A square
                // bitmap takes this branch with offset 0.
                if (bitmap.getWidth() >= bitmap.getHeight()) {

                    cropped = Bitmap.createBitmap(
                            bitmap,
                            bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                            0,
                            bitmap.getHeight(),
                            bitmap.getHeight()
                    );

                } else {

                    cropped = Bitmap.createBitmap(
                            bitmap,
                            0,
                            bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                            bitmap.getWidth(),
                            bitmap.getWidth()
                    );
                }

                imageView.setImageBitmap(cropped);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                imageView.setImageDrawable(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        imageView.setTag(target);
        return target;
    }


    /**
     * dp to pixels with the given context's display density, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Reads the real metrics of the default display through the application context and rounds up,
     * so it can differ by one from the Context variant. For example, 10 dp at density 2.625 is
     * 26.25, which becomes 27 here but 26 there.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) ValtavanApplication.getContext().getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay()
                .getRealMetrics(displayMetrics);

        return (int) Math.ceil(dp * displayMetrics.density);
    }

    /**
     * Returns null instead of throwing for null, empty or non-numeric input such as "12a", and for
     * values outside the int range.
     */
    public static Integer parseIntOrNull(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return null;
        }
    }
}
