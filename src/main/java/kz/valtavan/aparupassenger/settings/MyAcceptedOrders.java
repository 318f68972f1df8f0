/*
 * Hosts AcceptedOrdersFragment inside a container, below a toolbar titled with the accepted-orders
 * string and fitted with a white-tinted back arrow. The window is kept awake only for drivers
 * whose wake-lock preference is on.
 */
package kz.valtavan.aparupassenger.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.driver.AcceptedOrdersFragment;

import kz.valtavan.aparupassenger.R;

import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Differs from MinibusOrdersHistory only in its title string and in which fragment it places in
 * the container.
 */
public class MyAcceptedOrders extends AppCompatActivity {
    private PreferenceStore userPrefs = null;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.accepted_orders));
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);
    }

    private void applyKeepScreenOn() {
        // If either preference is false, the flag is not added and the screen times out as usual.
        if (userPrefs.isDriver() && userPrefs.isWakeLock()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * LocaleWrapper wraps the base context before it is attached, so strings on this screen are
     * resolved in the app's selected locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        //new locale
        Context context = LocaleWrapper.wrap(newBase);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accepted_orders);
        setupToolbar();
        AcceptedOrdersFragment acceptedOrdersFragment = new AcceptedOrdersFragment();
        // userPrefs has to be assigned before applyKeepScreenOn runs, because that method reads
        // it.
        userPrefs = new PreferenceStore(this);
        applyKeepScreenOn();
        // The fragment is added only on first creation. On recreation the restored fragment is
        // reused, so it is not attached twice.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.container, acceptedOrdersFragment);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Tapping the toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
