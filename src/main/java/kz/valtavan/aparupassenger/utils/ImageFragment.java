/*
 * Shows one image of a gallery page. newInstance records the page number and URL list, onCreate
 * reads them back, and onCreateView loads the page's image with the base URL prefixed and an error
 * image as fallback.
 */
package kz.valtavan.aparupassenger.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.R;

import app.common.PicassoProvider;
import app.common.ServerUrls;

public class ImageFragment extends Fragment {

    /**
     * This list is static, so every newInstance call replaces it for all existing pages. The page
     * number and a copy of the list go into the arguments.
     */
    private static List<String> imageUrls;
    private ServerUrls urlHelper = new ServerUrls();
    int pageNumber;

    static ImageFragment newInstance(int page, List<String> urls) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        imageUrls = urls;
        if (urls != null) args.putStringArrayList("arg_image_urls", new ArrayList<>(urls));
        args.putInt("arg_page_number", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt("arg_page_number");
        // After process recreation the static list is null, so it is restored from the arguments
        // copy; when it is already set, the static list is used even if a later newInstance
        // replaced it.
        if (imageUrls == null) imageUrls = getArguments().getStringArrayList("arg_image_urls");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_gallery_fragment, null);
        // pageNumber must be a valid index into the list, or get throws.
        String url = imageUrls == null ? null : imageUrls.get(pageNumber);

        ImageView image = view.findViewById(R.id.image);

        // A relative path is appended to the base URL, so base B and cars/1.jpg give B +
        // cars/1.jpg; a null or empty path passes null to the loader.
        String imageUrl = ((url == null || url.isEmpty()) ? null : urlHelper.getBaseUrl() + url);
        PicassoProvider.getInstance(this.requireContext()).client.load(imageUrl).error(R.drawable.car_not_found).into(image);

        return view;
    }
}
