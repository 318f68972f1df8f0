/*
 * Shows a list of photo paths in a borderless dialog with a transparent background, a ViewPager
 * and left and right arrow buttons, or only a toast when the list is null. Arrow clicks and swipes
 * both update the shared position, and updateArrows then hides whichever arrow cannot move
 * further. The most recently created dialog is kept in a public static field until it is
 * dismissed.
 */
package app.trip;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import app.common.ServerUrls;
import app.common.ToastUtils;

public class PhotoViewerDialog implements ViewPager.OnPageChangeListener {

    private Context context;
    /**
     * Shared across instances and holds the dialog built by the latest constructor call; it is
     * reset to null when that same dialog is dismissed.
     */
    public static Dialog dialog = null;
    private ImageView arrowRight = null, arrowLeft = null;
    private ViewPager pager = null;
    private ProgressBar progressBar = null;
    private List<String> photoUrls = null;
    private ServerUrls serverUrls = new ServerUrls();
    /**
     * Index of the photo on screen, kept in step by arrow clicks and by onPageSelected after
     * swipes.
     */
    private int position = 0;
    private PhotoPagerAdapter adapter = null;

    public PhotoViewerDialog(Context context, List<String> photoUrls) {

        // A null list shows the no-photo toast, leaves every field unset and builds no dialog.
        if (photoUrls == null || photoUrls.equals("")) {
            ToastUtils.showToast(ValtavanApplication.getContext().getString(R.string.no_photo));
        } else {

            this.context = context;
            this.photoUrls = photoUrls;

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.image_show_with_arrow);

            arrowRight = dialog.findViewById(R.id.myDriverCarArrowRight);
            arrowLeft = dialog.findViewById(R.id.myDriverCarArrowLeft);
            pager = dialog.findViewById(R.id.photoPopUpImageView);
            progressBar = dialog.findViewById(R.id.progressBarAutoFoto);

            // An empty list gets no adapter, so the progress bar stays visible, and updateArrows
            // below hides both arrows.
            if (photoUrls.size() > 0) {
                adapter = new PhotoPagerAdapter(context, photoUrls);
                pager.setAdapter(adapter);
                pager.addOnPageChangeListener(this);
                pager.setCurrentItem(position);
                progressBar.setVisibility(View.GONE);
                // A single photo has nowhere to move, so both arrows are hidden.
                if (photoUrls.size() == 1) {
                    arrowRight.setVisibility(View.GONE);
                    arrowLeft.setVisibility(View.GONE);
                }
            }

            arrowLeft.setOnClickListener(this::onPreviousClick);
            arrowRight.setOnClickListener(this::onNextClick);
            updateArrows(position);
            // The reference is cleared only if it still points at this dialog, so a newer dialog
            // opened in the meantime keeps its reference.
            dialog.setOnDismissListener(d -> {
                if (dialog == d) {
                    dialog = null;
                }
            });
            dialog.show();
        }
    }

    private void onPreviousClick(View view) {
        // Moves back one page unless the first page is showing.
        if (position > 0) {
            updateArrows(--position);
            pager.setCurrentItem(position);
        }
    }

    private void onNextClick(View view) {
        if (position < photoUrls.size()) {
            updateArrows(++position);
            pager.setCurrentItem(position);
        }
    }

    // Hides the left arrow on the first photo and the right arrow on the last one
    private void updateArrows(int position) {
        // Example with three photos: at position 0 the left arrow is hidden and the right one
        // shown, at 1 both are shown, and at 2 the check 2 > 1 hides the right arrow.
        if (photoUrls.size() > 1) {
            arrowRight.setVisibility(View.VISIBLE);
            if (position == 0) {
                arrowLeft.setVisibility(View.INVISIBLE);
            } else if (position > 0 && position < photoUrls.size()) {
                arrowLeft.setVisibility(View.VISIBLE);
            }
            if (photoUrls.size() >= 2 && position > photoUrls.size() - 2) {
                arrowRight.setVisibility(View.INVISIBLE);
            }
        } else {
            arrowRight.setVisibility(View.INVISIBLE);
            arrowLeft.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipes change the page without going through the arrow handlers, so the position is
        // synced here.
        this.position = position;
        updateArrows(position);
    }
}
