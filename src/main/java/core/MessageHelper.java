package core;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

/**
 * Texts of the companion screens that depend on the order type: mode 1 is a driver's offer, mode 2
 * a passenger's request. Keys are "Page.part", e.g. "CreateOrderPage.title".
 */
public class MessageHelper {

    public MessageHelper() {
    }

    /**
     * An unknown key gives an empty string.
     */
    public String getText(String key, int mode) {
        boolean driver = (mode == 1);
        int res;
        switch (key) {
            case "CreateOrderPage.title":
                res = driver ? R.string.companions_create_offer_title : R.string.companions_create_request_title;
                break;
            case "CreateOrderPage.button":
                res = R.string.companions_publish_button;
                break;
            case "EditOrderPage.title":
                res = driver ? R.string.companions_edit_offer_title : R.string.companions_edit_request_title;
                break;
            case "EditOrderPage.button":
                res = R.string.companions_save_button;
                break;
            case "ModifyActionResult.create":
                res = driver ? R.string.companions_offer_created : R.string.companions_request_created;
                break;
            default:
                return "";
        }
        return ValtavanApplication.getContext().getString(res);
    }

    public static String getNetworkError() {
        return ValtavanApplication.getContext().getString(R.string.check_internet_connection);
    }
}
