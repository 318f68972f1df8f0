/*
 * Drives MainActivity, the screen that sign-in leads to, and also serves the other tests. signedIn
 * and started walk through the launcher sign-in, the mode choice and, for a driver, the city pick,
 * starting each screen from the intent the one before it sent. drawer, tapItem and tapText find
 * views by walking the view tree. The tests cover the drawer of each mode, switching modes, logout
 * back to OATHActivity with the session cleared, the exit dialog ending with status 0, and the
 * share item. ExitTrap catches System.exit so the process survives it.
 */
package kz.valtavan.aparupassenger.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.common.PreferenceStore;
import app.driver.DriverFeedFragment;
import br.liveo.Model.HelpItem;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.oath.OATHActivity;
import kz.valtavan.aparupassenger.oath.OATHActivityTest;
import kz.valtavan.aparupassenger.oath.SelectAppModeActivity;
import kz.valtavan.aparupassenger.passenger.calltaxi.CallTaxiFragment;
import kz.valtavan.aparupassenger.settings.ChangeCityActivity;
import kz.valtavan.aparupassenger.settings.SignedInUser;
import kz.valtavan.aparupassenger.settings.profile.ProfileActivity2;

/** The main screen shell that the sign-in leads to: drawer of each mode, mode switch, logout, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Signs a new number in from the launcher, chooses the mode and opens the main screen the app opens then. */
    public static MainActivity signedIn(String tenDigits, boolean driver) {
        // Only the activity the controller holds right now is returned; callers that need the
        // screen after the app recreates it use started and keep the controller.
        return started(tenDigits, driver).get();
    }

    /** As signedIn; the controller follows the main screen when the app recreates it. */
    public static ActivityController<MainActivity> started(String tenDigits, boolean driver) {
        return started(tenDigits, driver, null);
    }

    /** As started; a new driver picks the city of this name (null: the first one of the list). */
    public static ActivityController<MainActivity> started(String tenDigits, boolean driver, String city) {
        // The sign-in helper ends with the intent for the mode screen, which is started by hand
        // here like every later screen.
        Intent choice = OATHActivityTest.signInFromTheLauncher(tenDigits);
        SelectAppModeActivity modes = Robolectric.buildActivity(SelectAppModeActivity.class, choice).setup().get();
        // Tapping a mode makes the mode screen start its next screen: MainActivity for a
        // passenger, and ChangeCityActivity for a new driver.
        modes.findViewById(driver ? R.id.driverModeLayout : R.id.passengerModeLayout).performClick();
        Intent next = shadowOf(modes).getNextStartedActivity();
        if (driver) {
            // a new driver has no city yet: the one named is taken, else the first one of the list
            ChangeCityActivity cities = Robolectric.buildActivity(ChangeCityActivity.class, next).setup().get();
            ListView list = cities.findViewById(R.id.cityListView);
            // The city list comes from the server, so rows are awaited before any is picked.
            StandIn.await("the list of cities", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            int row = 0;
            // With city null the loop stops at once on row 0; otherwise it stops on the first row
            // whose item equals the name, so Shymkent as the third city gives row 2.
            while (city != null && !city.equals(list.getAdapter().getItem(row))) {
                row++;
            }
            // The row view is taken straight from the adapter, so the list does not need to be
            // laid out to have a child to click.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            // The city screen finishing shows the city was saved; the intent read next is the one
            // it started after saving.
            StandIn.await("the city saved", cities::isFinishing);
            next = shadowOf(cities).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The main screen adds its home fragment after setup, so the helper waits for any fragment
        // before callers look at the container.
        StandIn.await("the home screen", () -> main.get().getSupportFragmentManager().getFragments().size() > 0);
        return main;
    }

    static ListView drawer(MainActivity main) {
        // The drawer list is identified by its adapter being main's navigationAdapter, searching
        // depth first from the decor view.
        return find(main.getWindow().getDecorView(), main);
    }

    private static ListView find(View view, MainActivity main) {
        // The first ListView in depth-first order that matches wins; null means this subtree has
        // none.
        if (view instanceof ListView && ((ListView) view).getAdapter() == main.navigationAdapter) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i), main);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The names of the drawer items a user can see. */
    public static List<String> shownItems(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < main.navigationAdapter.getCount(); i++) {
            HelpItem item = main.navigationAdapter.getItem(i);
            // Hidden items stay in the adapter, so the positions tapItem takes count them while
            // this list of names skips them.
            if (!item.isHide()) {
                names.add(item.getName());
            }
        }
        return names;
    }

    /** Taps the drawer item at this position. */
    public static void tapItem(MainActivity main, int position) {
        ListView list = drawer(main);
        // This check comes first so that a tap on a disabled position fails the test here and not
        // at some later assertion.
        assertTrue("the item can be tapped", list.getAdapter().isEnabled(position));
        // The click goes through the ListView with the position as both position and id, so the
        // activity's item listener sees what a real tap would give it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the drawer's view showing exactly this text (its footer, the header lines). */
    public static void tapText(MainActivity main, String text) {
        // the drawer slides open only as it is drawn, which does not happen here: its closed
        // panel stays INVISIBLE, so only GONE views count as not shown
        main.openDrawer();
        View view = findText(main.getWindow().getDecorView(), text);
        assertNotNull("shown: " + text, view);
        // The TextView that matches may have no listener itself, so the walk climbs to the nearest
        // ancestor that has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        // A GONE view hides its whole subtree, so nothing under it is searched.
        if (view.getVisibility() == View.GONE) {
            return null;
        }
        // The whole text must match exactly, so a longer label that merely contains the text does
        // not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the action and returns the status the app passed to System.exit, or null when it did not exit. */
    @SuppressWarnings("removal")
    static final class ExitTrap extends SecurityManager {
        /**
         * Exit is a SecurityException, which lets checkExit abort System.exit before the JVM
         * stops; it carries the status the app asked for.
         */
        static final class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                super("System.exit(" + status + ")");
                this.status = status;
            }
        }

        /**
         * Every other permission check passes, so installing the trap changes nothing but exit.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Runtime.exit calls checkExit before halting, so throwing here unwinds back into run
            // instead of ending the process.
            throw new Exit(status);
        }

        static Integer run(Runnable action) {
            // The previous manager is saved so the finally block can put it back, even when the
            // action throws.
            SecurityManager before = System.getSecurityManager();
            System.setSecurityManager(new ExitTrap());
            try {
                action.run();
                return null;
            } catch (Exit exit) {
                return exit.status;
            } catch (RuntimeException e) {
                // Code between the click and System.exit may rethrow the Exit as the cause of
                // another RuntimeException, so the cause chain is searched for it.
                for (Throwable t = e; t != null; t = t.getCause()) {
                    if (t instanceof Exit) {
                        return ((Exit) t).status;
                    }
                }
                // Any other failure of the action is passed on unchanged.
                throw e;
            } finally {
                System.setSecurityManager(before);
            }
        }
    }

    @Test
    public void aDriverSeesTheDriversDrawerAndSwitchesToPassenger() {
        MainActivity main = signedIn("7017000501", true);
        PreferenceStore prefs = new PreferenceStore(main);

        // A driver starts on the order feed in the container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DriverFeedFragment);
        List<String> items = shownItems(main);
        assertEquals(main.getString(R.string.menu1), items.get(0));
        assertTrue(items.contains(main.getString(R.string.taksometr)));
        // The driver's drawer must lack these passenger items, and its header must show the
        // rating, the account id and a rating of 5.0.
        assertFalse(items.contains(main.getString(R.string.платежная_карта)));
        assertFalse(items.contains(main.getString(R.string.my_orders)));
        assertEquals(View.VISIBLE, main.userRating.getVisibility());
        assertEquals("ID: " + prefs.getAccountId(), main.userEmail.getText().toString());
        assertEquals("5.0", main.userRating.getText().toString());

        // The mode switch is tapped by its text through tapText, not by its position in the
        // drawer.
        tapText(main, main.getString(R.string.в_режим_пассажира));
        assertFalse(prefs.isDriver());
        items = shownItems(main);
        assertEquals(main.getString(R.string.menu11), items.get(0));
        assertTrue(items.contains(main.getString(R.string.платежная_карта)));
        assertFalse(items.contains(main.getString(R.string.taksometr)));
        assertEquals(View.GONE, main.userRating.getVisibility());
        // The passenger order screen is attached later, so the test waits for it by its fragment
        // tag.
        StandIn.await("the order screen", () -> main.getSupportFragmentManager().findFragmentByTag(CallTaxiFragment.class.getName()) != null);
    }

    @Test
    public void aPassengerSwitchesToDriverAndIsAskedForTheCity() {
        MainActivity main = signedIn("7017000502", false);
        PreferenceStore prefs = new PreferenceStore(main);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(CallTaxiFragment.class.getName()));
        List<String> items = shownItems(main);
        assertEquals(main.getString(R.string.menu11), items.get(0));
        assertTrue(items.contains(main.getString(R.string.my_orders)));
        assertFalse(items.contains(main.getString(R.string.taksometr)));
        // the passenger menu item of the server (OnlineOrderEnter) appears once it has loaded
        StandIn.await("the server's menu item", () -> shownItems(main).contains("Trips between cities"));

        tapText(main, main.getString(R.string.в_режим_водителя));
        assertTrue(prefs.isDriver());
        // Switching to driver mode asks for a city by starting ChangeCityActivity, while the
        // drawer already lists the driver items.
        assertEquals(ChangeCityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shownItems(main).contains(main.getString(R.string.taksometr)));
        StandIn.await("the order feed", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DriverFeedFragment);
    }

    @Test
    public void logoutFromTheProfileLeadsBackToTheLogin() {
        MainActivity main = signedIn("7017000503", false);
        ProfileActivity2 profile = SignedInUser.profile(main);

        profile.findViewById(R.id.logoutLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout ends with MainActivity finishing; the login screen is then read from the intent
        // it started.
        StandIn.await("the logout", main::isFinishing);

        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(OATHActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the task before the login screen starts, so Back cannot
        // return to the signed-in screens.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        PreferenceStore prefs = new PreferenceStore(main);
        // Both the session id and the AtForm value must be gone from the store.
        assertNull(prefs.getSessionId());
        assertNull(prefs.getAtForm());
    }

    @Test
    public void exitAsksFirstThenClosesTheApp() {
        MainActivity main = signedIn("7017000504", false);
        // The drawer item at position 13 must open the exit confirmation before anything closes.
        tapItem(main, 13);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.exit_confirmation), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The positive click and the wait both run inside the trap, because System.exit may come
        // from the click itself or from code that runs during the wait.
        Integer status = ExitTrap.run(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StandIn.await("the exit", main::isFinishing);
        });
        assertTrue(main.isFinishing());
        // Status 0 is the argument the app passed to System.exit; null would mean it never exited.
        assertEquals(Integer.valueOf(0), status);
    }

    @Test
    public void shareSendsTheServersInvitationText() {
        MainActivity main = signedIn("7017000505", false);
        PreferenceStore prefs = new PreferenceStore(main);
        // The share item is tapped only after the server's invitation text has been stored.
        StandIn.await("the invitation text", () -> !prefs.getTitleShareApp().isEmpty());
        tapItem(main, 12);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text must contain "P" followed by this user's account id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("P" + prefs.getAccountId()));
    }
}
