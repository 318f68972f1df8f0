package kz.valtavan.aparupassenger.model;

import com.google.gson.annotations.SerializedName;

/**
 * One car brand of the brand list: its id (used to load the brand's models) and its name.
 */
public class AutoBrandListModel {
    private int id;
    @SerializedName("autobrandname")
    private String autoBrandName;

    public int getId() {
        return id;
    }

    public String getAutoBrandName() {
        return autoBrandName;
    }
}
