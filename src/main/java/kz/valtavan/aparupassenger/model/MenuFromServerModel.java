/*
 * Holds one menu entry of icon, title and url strings plus an isNew flag, each read and written
 * through plain accessors.
 */
package kz.valtavan.aparupassenger.model;

public class MenuFromServerModel {
    private String icon;
    /**
     * Starts FALSE, so getIsNew is non-null unless setIsNew(null) is called.
     */
    private Boolean isNew = false;
    private String title;
    private String url;

    public String getIcon() {
        return this.icon;
    }

    public Boolean getIsNew() {
        return this.isNew;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
