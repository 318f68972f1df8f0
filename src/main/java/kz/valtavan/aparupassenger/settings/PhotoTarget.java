/*
 * Picasso target for EditCarActivity's photo popup: it sizes the image view to the picture's shape
 * before showing it, and shows the error drawable when loading fails.
 */
package kz.valtavan.aparupassenger.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class PhotoTarget implements Target {
    final ImageView imageView;
    final EditCarActivity activity;

    PhotoTarget(EditCarActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    // fits the image into a 300dp box, keeping its aspect ratio
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Sides are converted to dp, while dp300 is 300 dp in pixels. At density 2, a 600×1200
        // bitmap is 300×600 dp; scale is 600/600 = 1, so width becomes 300. A square bitmap keeps
        // the layout size.
        double photoHeight = (double) bitmap.getHeight() / activity.getResources().getDisplayMetrics().density;
        double photoWidth = (double) bitmap.getWidth() / activity.getResources().getDisplayMetrics().density;
        double dp300 = activity.getResources().getDisplayMetrics().density * 300.0;
        if (photoHeight > photoWidth) {
            double scale = dp300 / photoHeight;
            imageView.getLayoutParams().width = (int) ((scale * photoWidth));
        } else if (photoHeight < photoWidth) {
            double scale = dp300 / photoWidth;
            imageView.getLayoutParams().height = (int) ((scale * photoHeight));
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
}
