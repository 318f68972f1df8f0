package kz.valtavan.aparupassenger.model;

/**
 * The account names of the service's social pages and the drivers' chat; the screen adds each
 * network's base address.
 */
public class SocialLinksModel {
    private String driver_chat;
    private String instagram;
    private String telegram;
    private String tiktok;
    private String youtube;

    public String getDriver_chat() {
        return driver_chat;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getTelegram() {
        return telegram;
    }

    public String getTiktok() {
        return tiktok;
    }

    public String getYoutube() {
        return youtube;
    }
}
