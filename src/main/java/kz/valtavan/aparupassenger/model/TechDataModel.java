/*
 * Carries five String values through plain getters and setters, with no logic and no defaults.
 * Every field is null until its setter runs.
 */
package kz.valtavan.aparupassenger.model;

public class TechDataModel {
    /**
     * update_version and must_update_version are both Strings, so comparing them as numbers needs
     * parsing by the caller. The same holds for unread_messages.
     */
    private String update_version, must_update_version, atkey, auth_cookie_end_text, unread_messages;

    public String getAtkey() {
        return atkey;
    }

    public String getAuth_cookie_end_text() {
        return auth_cookie_end_text;
    }

    public String getMust_update_version() {
        return must_update_version;
    }

    public String getUnread_messages() {
        return unread_messages;
    }

    public String getUpdate_version() {
        return update_version;
    }

    public void setAtkey(String atkey) {
        this.atkey = atkey;
    }

    public void setAuth_cookie_end_text(String auth_cookie_end_text) {
        this.auth_cookie_end_text = auth_cookie_end_text;
    }

    public void setMust_update_version(String must_update_version) {
        this.must_update_version = must_update_version;
    }

    public void setUnread_messages(String unread_messages) {
        this.unread_messages = unread_messages;
    }

    public void setUpdate_version(String update_version) {
        this.update_version = update_version;
    }
}
