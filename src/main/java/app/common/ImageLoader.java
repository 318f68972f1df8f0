package app.common;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads an image from a URL into an ImageView through the shared Picasso client.
 */
public class ImageLoader {

    private final Picasso picasso;

    public ImageLoader(Context context) {
        this.picasso = PicassoProvider.getInstance(context).client;
    }

    /**
     * A null url clears the view instead of loading anything.
     */
    public void load(String url, ImageView target) {
        if (url == null) {
            picasso.cancelRequest(target);
            target.setImageDrawable(null);
            return;
        }
        picasso.load(url).into(target);
    }
}
