package kz.valtavan.aparupassenger.model;

/**
 * One rating option: key is what is sent back to the server, text is the label shown.
 */
public class ScoreItemsModel {
    private String key;
    private String text;

    public String getKey() {
        return this.key;
    }

    public String getText() {
        return this.text;
    }
}
