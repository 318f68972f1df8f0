/*
 * Lets the user share the app on one of five networks. Four buttons open RepostSocialActivity with
 * a share URL built from the app link, name, encoded description and image. The fifth sends a
 * plain-text intent to the WhatsApp package. The share text is chosen on each click from the
 * session role. The outcome returns through onActivityResult, which reports failure when no result
 * data comes back.
 */
package kz.valtavan.aparupassenger.driver;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ToastUtils;

import kz.valtavan.aparupassenger.R;

public class RepostActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView vkButton, fbButton, twButton, okButton, wpButton;
    PreferenceStore session;
    /**
     * Assigned in onClick before any share path runs; shareToWhatsApp depends on that.
     */
    String shareText;
    String vkShareUrl = "http://m.vk.com/share.php?url=";
    String fbShareUrl = "https://www.facebook.com/sharer/sharer.php?u=";
    String twShareUrl = "https://twitter.com/share?url=";
    String okShareUrl = "https://connect.ok.ru/offer?url=";

    String appName = "CITYCAB", imageUrl = "http://cab-service.example/content/logo.png",
            appUrl = "http://taxi-service.example/app";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    public void shareToWhatsApp() {
        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType("text/plain");
        // Restricting the intent to one package means it fails with ActivityNotFoundException if
        // the app is not installed. That exception is caught below and shown as a toast.
        waIntent.setPackage("com.whatsapp");
        waIntent.putExtra(Intent.EXTRA_TEXT, shareText + " " + appUrl);
        try {
            startActivity(waIntent);
        } catch (ActivityNotFoundException ex) {
            ToastUtils.showToast(getString(R.string.no_whatsapp_on_device));
        }
    }

    /**
     * The URL and network key travel as extras. The result is returned under request code 990.
     */
    public void openSocialRepost(String type, String url) {
        Intent intent = new Intent(this, RepostSocialActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        startActivityForResult(intent, 990);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are not checked. Any return without a data intent, such as
        // leaving RepostSocialActivity without finishWithResult, shows the failure toast.
        if (data == null) {
            ToastUtils.showToast(getString(R.string.repost_failed));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Chosen per click, so the driver or passenger wording follows the current session role.
        shareText = session.isDriver() ? getString(R.string.share_driver) : getString(R.string.share_passenger);
        if (v.getId() == vkButton.getId()) {
            // Only the name and description go through Uri.encode; the app URL and image URL are
            // appended as they are. A space in shareText becomes %20, while the name contains no
            // characters that need encoding.
            openSocialRepost("vk", vkShareUrl + appUrl + "&title=" + Uri.encode(appName) + "&description=" + Uri.encode(shareText) + "&image=" + imageUrl);
        } else if (v.getId() == fbButton.getId()) {
            openSocialRepost("fb", fbShareUrl + appUrl + "&title=" + Uri.encode(appName) + "&description=" + Uri.encode(shareText) + "&picture=" + imageUrl);
        } else if (v.getId() == twButton.getId()) {
            // The Twitter share carries only the link and the text, with no title or image.
            openSocialRepost("tw", twShareUrl + appUrl + "&text=" + Uri.encode(shareText));
        } else if (v.getId() == okButton.getId()) {
            // OK share parameters use the st.-prefixed names instead of plain title and
            // description.
            openSocialRepost("ok", okShareUrl + appUrl + "&st.title=" + Uri.encode(appName) + "&st.description=" + Uri.encode(shareText) + "&image=" + imageUrl);
        } else if (v.getId() == wpButton.getId()) {
            shareToWhatsApp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repost);
        session = new PreferenceStore(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.repost ));

        Drawable backIcon = getResources().getDrawable(R.drawable.back_icon);
        backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        toolbar.setTitleTextColor(0xFFFFFFFF);


        vkButton = (ImageView)findViewById(R.id.vk);
        fbButton = (ImageView)findViewById(R.id.fb);
        twButton = (ImageView)findViewById(R.id.tw);
        okButton = (ImageView)findViewById(R.id.ok);
        wpButton = (ImageView)findViewById(R.id.wp);

        // All five buttons share this activity's listener; onClick tells them apart by comparing
        // view ids.
        vkButton.setOnClickListener(this);
        fbButton.setOnClickListener(this);
        twButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        wpButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
