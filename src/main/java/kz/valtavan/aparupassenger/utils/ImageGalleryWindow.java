/*
 * Full-screen image pager: onCreate reads image URLs from the "list" extra and shows one
 * ImageFragment per URL in a ViewPager. A "position of total" counter follows each page change.
 * ZoomOutPageTransformer shrinks and fades neighbouring pages during a swipe, and tapping the back
 * image closes the activity.
 */
package kz.valtavan.aparupassenger.utils;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public class ImageGalleryWindow extends FragmentActivity {

    /**
     * Static, so a value set by one gallery carries over to the next. With no list, the count is
     * 10 on first use, or the last list's size after that.
     */
    static int pageCount = 10;
    TextView counterTextView;
    ImageView backImageView;

    List<String> imageUrls;

    ViewPager pager;
    PagerAdapter adapter;

    /**
     * A pager adapter that shows one ImageFragment per image, pageCount pages in total.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment receives its own position together with the whole URL list.
            return ImageFragment.newInstance(position, imageUrls);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_gallery);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imageUrls = bundle.getStringArrayList("list");
        }

        if (imageUrls != null) {
            // An empty list gives a count of 0, so the pager shows no pages while the counter
            // still starts at "1".
            pageCount = imageUrls.size();
        }

        counterTextView = findViewById(R.id.textView16);
        // Counter text is the current page, the from1 string padded with spaces, then the total;
        // for the first of 4 pages that is "1", the padded string, then "4".
        String symbol = " " + ValtavanApplication.getContext().getString(R.string.from1) + " ";
        counterTextView.setText("1" + symbol + pageCount);
        backImageView = findViewById(R.id.backImageView);
        pager = findViewById(R.id.pager);

        // Instantiate the pager adapter.
        adapter = new ImagePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String symbol = " " + ValtavanApplication.getContext().getString(R.string.from1) + " ";
                // position is zero-based, so one is added for display.
                counterTextView.setText((position + 1) + symbol + pageCount);
            }
        });

        backImageView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The first argument asks the pager to draw pages from last to first.
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    private class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            // position is the page's offset from centre in page widths: 0 is centred, -1 is one
            // page to the left and 1 is one page to the right.
            if (position < -1) { // [-Infinity,-1)
                view.setAlpha(0f);
            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Pages more than 0.15 from centre stay at MIN_SCALE. At position 0.1 the scale is
                // 0.9, and each margin is 5% of the page's height or width.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;

                // Shift horizontally to compensate for the shrink
                if (position < 0) {
                    // Left pages move right and right pages move left, by the horizontal margin
                    // less half the vertical one, pulling the shrunken page toward the centre.
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                // Alpha maps scale 0.85 to 0.5 and scale 1 to 1; at scale 0.9 it is 0.5 + 0.05 /
                // 0.15 * 0.5, about 0.67.
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0f);
            }
        }
    }

}
