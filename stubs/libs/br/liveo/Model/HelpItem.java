// A stand-in of br.liveo's NavigationDrawer-MaterialDesign library (br.liveo.Model) for this
// build: that library is not served here. Only the members the project calls.
package br.liveo.Model;

/**
 * One drawer item: name, icon, an optional badge icon with counter text, and whether it is hidden.
 */
public class HelpItem {

    private String name;
    private int icon;
    private int badgeIcon;
    private String counter;
    private boolean hide;
    private boolean checked;

    public HelpItem(String name, int icon, int badgeIcon) {
        this.name = name;
        this.icon = icon;
        this.badgeIcon = badgeIcon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getBadgeIcon() {
        return badgeIcon;
    }

    public void setBadgeIcon(int badgeIcon) {
        this.badgeIcon = badgeIcon;
    }

    public String getCounter() {
        return counter;
    }

    /**
     * Text shown over the badge icon; null, empty or "0" shows none.
     */
    public void setCounter(String counter) {
        this.counter = counter;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
