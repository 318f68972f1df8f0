/*
 * Supplies ViewPager pages, one per photo path, each an inflated item whose ImageView Picasso
 * fills from the server base URL joined with that path. instantiateItem adds the page to the
 * container and returns the view itself as the page key. isViewFromObject matches pages by
 * equality with that key, and destroyItem removes it from the container again.
 */
package app.trip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import kz.valtavan.aparupassenger.R;

import app.common.PicassoProvider;
import app.common.ServerUrls;

public class PhotoPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<String> photoUrls;
    /**
     * Holds only the image view of the most recently instantiated page, since each instantiateItem
     * call overwrites it.
     */
    ImageView photoView = null;
    private static ServerUrls serverUrls = new ServerUrls();

    public PhotoPagerAdapter(Context context, List<String> photoUrls) {
        this.context = context;
        this.photoUrls = photoUrls;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return photoUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so equality identifies the
        // page.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // Inflated with attachToRoot false because the view is added to the container explicitly
        // below.
        View view = inflater.inflate(R.layout.auto_foto_item, container, false);
        photoView = view.findViewById(R.id.imageAutoFoto);

        // Empty entries load nothing and fall back to the car placeholder
        PicassoProvider.getInstance(context).client
                .load(photoUrls.get(position).isEmpty() ? null : serverUrls.getBaseUrl() + photoUrls.get(position))
                .placeholder(R.drawable.car)
                .error(R.drawable.car)
                .into(photoView);

        // The pager expects instantiateItem to add the page itself; returning it makes the view
        // its own key.
        container.addView(view);
        return view;
    }
}
