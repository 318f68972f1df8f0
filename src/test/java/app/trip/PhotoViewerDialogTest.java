package app.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.ClientRouteIsEmpty;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.model.NewDriverProfileModel;
import kz.valtavan.aparupassenger.passenger.calltaxi.Ride;

/**
 * The car's photos of the driver who took the order, as the accepted-order panel opens them
 * (CallTaxiFragment.showPhotos): paged with arrows; no photos gives the screen's message.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerDialogTest {

    @Test
    public void theDriversCarPhotosArePagedWithArrows() {
        // The order is placed at 900, bid on and accepted, so the feed now includes the taking
        // driver's profile.
        Ride ride = Ride.ordered("+77017000901", "+77017000902", 900).bid().accepted();
        // the driver's profile as the passenger feed delivers it once the order is taken
        JsonArray feed = JsonParser.parseString(ride.passenger.post("/App/AuctionFeed",
                "{\"orderID\":" + ride.orderId + ",\"orderLogID\":1,\"statusID\":-1}")).getAsJsonArray();
        // The feed entry with statusID 3 holds the profile as a JSON string in its value field. If
        // several entries match, the last one wins; if none match, driver stays null and the test
        // fails at getAuto_pics_full.
        NewDriverProfileModel driver = null;
        for (JsonElement e : feed) {
            if (e.getAsJsonObject().get("statusID").getAsInt() == 3) {
                driver = new Gson().fromJson(e.getAsJsonObject().get("value").getAsString(), NewDriverProfileModel.class);
            }
        }
        List<String> photos = driver.getAuto_pics_full();
        assertEquals(2, photos.size());

        Activity host = Robolectric.buildActivity(ClientRouteIsEmpty.class).setup().get();
        new PhotoViewerDialog(host, photos);
        assertTrue(PhotoViewerDialog.dialog.isShowing());
        ViewPager pager = PhotoViewerDialog.dialog.findViewById(R.id.photoPopUpImageView);
        View left = PhotoViewerDialog.dialog.findViewById(R.id.myDriverCarArrowLeft);
        View right = PhotoViewerDialog.dialog.findViewById(R.id.myDriverCarArrowRight);
        assertEquals(2, pager.getAdapter().getCount());
        // On the first page only the right arrow shows.
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        // The click moves the pager to the last page, which hides the right arrow and shows the
        // left one; the left arrow then returns to page 0.
        right.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());
        left.performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void noPhotosGiveTheScreensMessage() {
        Activity host = Robolectric.buildActivity(ClientRouteIsEmpty.class).setup().get();
        // The static field outlives earlier tests in the same JVM. Resetting it first means the
        // null check afterwards proves that this call set no dialog.
        PhotoViewerDialog.dialog = null;
        new PhotoViewerDialog(host, null);
        assertEquals(host.getString(R.string.no_photo), ShadowToast.getTextOfLatestToast());
        assertEquals(null, PhotoViewerDialog.dialog);
    }
}
