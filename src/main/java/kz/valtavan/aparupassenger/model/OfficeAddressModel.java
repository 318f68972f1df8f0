package kz.valtavan.aparupassenger.model;

/**
 * The support office shown on the tech support screen: its address text and map position.
 */
public class OfficeAddressModel {
    private String officeText;
    private OfficeCoordModel officeCoord;

    public String getOfficeText() {
        return officeText;
    }

    public OfficeCoordModel getOfficeCoord() {
        return officeCoord;
    }
}
