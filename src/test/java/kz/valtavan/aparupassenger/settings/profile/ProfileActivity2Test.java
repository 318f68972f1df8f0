/*
 * Tests the profile hub that a driver opens from the drawer header. The first test sets the name,
 * locality and birth date at the server before the profile opens. It checks that they are shown,
 * with the feed row visible and passenger reports hidden. It then changes the birth date through
 * the picker and logs out through a dialog, catching the local broadcast the profile sends. The
 * second test passes a camera photo through PhotoCrop and the crop screen and waits for the upload
 * to reach the server's profile.
 */
package kz.valtavan.aparupassenger.settings.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.DatePickerDialog;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.settings.PhotoCrop;
import kz.valtavan.aparupassenger.settings.SignedInUser;

/** The profile and settings hub, opened from the drawer header; the profile picture from the camera. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivity2Test {

    @Test
    public void showsTheServersProfileChangesTheOrderTypesAndLogsOut() {
        SignedInUser driver = SignedInUser.signIn("+77015130101", true);
        // These posts change the server's profile before the profile screen opens, so anything it
        // shows must come from its own load from the server.
        driver.post("/App/AccountSaveAccountName", "name=Daulet");
        driver.post("/App/ChangeActiveLocality", "loc=2");
        driver.post("/App/AccountSaveDateBirth", "date=12.03.1990");

        ProfileActivity2 profile = driver.profile();
        assertEquals("Daulet", ((TextView) profile.findViewById(R.id.accountNameTextView)).getText().toString());
        // The locality posted above must be shown by its name, Astana.
        assertEquals("Astana", ((TextView) profile.findViewById(R.id.cityTextView)).getText().toString());
        String phone = ((TextView) profile.findViewById(R.id.phoneNumberTextView)).getText().toString();
        // Only the digits are compared, so any formatting the screen adds around the number does
        // not matter.
        assertTrue(phone, phone.replaceAll("\\D", "").endsWith("7015130101"));
        assertTrue(profile.findViewById(R.id.feedModeLayout).isShown());
        assertFalse(profile.findViewById(R.id.passengerReportsCardView).isShown());

        // the date of birth: the picker starts from the stored date; the new one goes to the server
        profile.findViewById(R.id.birthdayLayout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1990, picker.getDatePicker().getYear());
        // DatePicker months count from 0, so month 4 is May, and the screen and server must show
        // 07.05.1991.
        picker.updateDate(1991, 4, 7);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TextView birthday = profile.findViewById(R.id.birthdayTextView);
        StandIn.await("the new date", () -> birthday.getText().toString().equals("07.05.1991"));
        assertEquals("Date of birth saved: 07.05.1991.", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.post("/App/AccountProfile", "").contains("\"datebirth\":\"07.05.1991\""));

        // log out: confirmed in a dialog, then the main screen is told to sign out
        List<String> told = new ArrayList<>();
        // The receiver is registered before the logout tap so the MAIN_ACTIVITY broadcast cannot
        // be missed; its type extra names what the main screen is asked to do.
        LocalBroadcastManager.getInstance(profile).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getStringExtra("type"));
            }
        }, new IntentFilter("MAIN_ACTIVITY"));
        profile.findViewById(R.id.logoutLayout).performClick();
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1).performClick();
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the receiver's list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(told.contains("logOutOfAccount"));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aPhotoFromTheCameraPassesTheCropAndBecomesTheProfilePicture() throws Exception {
        SignedInUser driver = SignedInUser.signIn("+77015130102", true);
        PhotoCrop.device();
        ProfileActivity2 profile = driver.profile();

        profile.findViewById(R.id.accountAvatarImageView).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 of the avatar dialog must lead to the camera; takePhoto asserts the capture
        // intent.
        options.performItemClick(options.getChildAt(0), 0, 0);
        PhotoCrop.takePhoto(profile);
        PhotoCrop.crop(profile);
        // String.valueOf turns a missing toast into "null", so the check keeps waiting instead of
        // failing before any toast appears.
        StandIn.await("the server's answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Your photo was uploaded"));
        assertTrue(driver.post("/App/AccountProfile", "").contains("\"pic_full\":\"/Content/Photos/"));
    }
}
