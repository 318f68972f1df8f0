package kz.valtavan.aparupassenger.model;

/**
 * A car check request pushed to the driver: its id, the text shown, the minutes allowed for it,
 * whether the driver has already seen it, and the time (ms) the allowed minutes run out. timeOfOver
 * stays null until the window sets it.
 */
public class CheckAutoFcmModel {
    private Integer id;
    private String txt;
    private Integer minute;
    private boolean viewed;
    private Long timeOfOver;

    public Integer getId() {
        return id;
    }

    public String getTxt() {
        return txt;
    }

    public Integer getMinute() {
        return minute;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public Long getTimeOfOver() {
        return timeOfOver;
    }

    public void setTimeOfOver(long timeOfOver) {
        this.timeOfOver = timeOfOver;
    }
}
