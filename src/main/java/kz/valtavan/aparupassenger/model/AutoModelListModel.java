package kz.valtavan.aparupassenger.model;

/**
 * One car model of a brand's model list.
 */
public class AutoModelListModel {
    private Integer id;
    private String automodelname;

    public Integer getId() {
        return id;
    }

    public String getAutomodelname() {
        return automodelname;
    }
}
