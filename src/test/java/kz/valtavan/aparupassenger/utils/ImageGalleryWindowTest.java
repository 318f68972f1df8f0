/*
 * Opens the gallery with server paths in the list extra and checks which bitmap ends up in the
 * image view of the pager's current page. Pictures load asynchronously, so each check waits with
 * Notifications.await, which also moves the main looper's clock on. Each picture is told apart by
 * its bitmap size: the two server pictures are 160 by 120 and 120 by 160, and the no-photo art is
 * 24 wide.
 */
package kz.valtavan.aparupassenger.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;

/**
 * The full-screen gallery shows the pictures it is given (paths on the server), one a page,
 * with a "n of N" counter; a picture the server doesn't have shows the no-photo art.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryWindowTest {

    private static ImageGalleryWindow open(String... paths) {
        // StandIn.server() is called before the activity starts, so the server is there when the
        // pages fetch their paths.
        StandIn.server();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ImageGalleryWindow.class);
        intent.putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(paths)));
        return Robolectric.buildActivity(ImageGalleryWindow.class, intent).setup().get();
    }

    /** The picture on the pager's current page, once one is there. */
    private static Drawable shownPicture(ViewPager pager) {
        // instantiateItem on a fragment pager adapter hands back the fragment already held for
        // that position, so its view is the page on screen; until that view exists the method
        // returns null.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        View view = page.getView();
        return view == null ? null : ((ImageView) view.findViewById(R.id.image)).getDrawable();
    }

    @Test
    public void showsEachPictureWithItsNumber() {
        ImageGalleryWindow gallery = open("/Content/Photos/auto-1.png", "/Content/Photos/auto-2.png");
        TextView counter = gallery.findViewById(R.id.textView16);
        ViewPager pager = gallery.findViewById(R.id.pager);

        // The counter is 1-based: page index 0 of two pictures reads 1 of 2.
        assertEquals("1 of 2", counter.getText().toString());
        Notifications.await("the first picture", () -> shownPicture(pager) instanceof BitmapDrawable);
        assertEquals(160, ((BitmapDrawable) shownPicture(pager)).getBitmap().getWidth());
        assertEquals(120, ((BitmapDrawable) shownPicture(pager)).getBitmap().getHeight());

        // Passing false switches the page at once; the wait also checks width 120, so a bitmap of
        // the first picture's size is not taken for the second.
        pager.setCurrentItem(1, false);
        Notifications.await("the second picture", () -> shownPicture(pager) instanceof BitmapDrawable
                && ((BitmapDrawable) shownPicture(pager)).getBitmap().getWidth() == 120);
        assertEquals("2 of 2", counter.getText().toString());
        assertEquals(160, ((BitmapDrawable) shownPicture(pager)).getBitmap().getHeight());

        // The back image finishes the gallery.
        gallery.findViewById(R.id.backImageView).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void aMissingPictureShowsTheNoPhotoArt() {
        ImageGalleryWindow gallery = open("/Content/Photos/none.png");
        ViewPager pager = gallery.findViewById(R.id.pager);

        // A missing path still ends in a BitmapDrawable, so only its 24-pixel width tells the
        // no-photo art apart from a real picture.
        Notifications.await("the no-photo art", () -> shownPicture(pager) instanceof BitmapDrawable);
        assertEquals(24, ((BitmapDrawable) shownPicture(pager)).getBitmap().getWidth());
    }
}
