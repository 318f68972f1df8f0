/*
 * Checks the support hub that a driver in Shymkent opens from the drawer. The hub shows the office
 * address loaded from the server and the tg chat block with its bot link. It opens the FAQ in
 * WebViewActivity with the URL from ServerUrls, and it opens ChatActivity. Each tap is checked by
 * the next intent the hub started; those screens are not started here.
 */
package kz.valtavan.aparupassenger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.ServerUrls;
import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.StandIn;
import kz.valtavan.aparupassenger.utils.WebViewActivity;

/** The support hub, opened from the drawer: FAQ, the office from the server, links, the chat. */
@RunWith(RobolectricTestRunner.class)
public class TechSupportActivityTest {

    @Test
    public void driverSeesTheOfficeAndLinksAndOpensFaqAndChat() {
        SignedInUser driver = SignedInUser.signIn("+77015131301", true, "Shymkent");
        TechSupportActivity hub = SignedInUser.fromDrawer(driver.main, 9, TechSupportActivity.class);

        TextView office = hub.findViewById(R.id.tvOfficeAddressTitle);
        // The office title is filled in only after the server answers, so the test waits for its
        // "Office in " prefix instead of reading the title at once.
        StandIn.await("the office", () -> office.getText().toString().startsWith("Office in "));
        assertTrue(hub.findViewById(R.id.tgChatLayout).isShown());

        hub.findViewById(R.id.tg_logo).performClick();
        assertEquals(hub.getString(R.string.tg_logo_base) + "/taxi_support_bot", shadowOf(hub).getNextStartedActivity().getData().toString());

        hub.findViewById(R.id.faql).performClick();
        Intent faq = shadowOf(hub).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(new ServerUrls().getFaqUrl(), faq.getStringExtra("url"));
        // WebViewActivity is not started here, so the /faq page is fetched separately with the
        // driver's cookies to check its content.
        assertTrue(driver.get("/faq").contains("How do I get orders?"));

        hub.findViewById(R.id.messageLl).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
