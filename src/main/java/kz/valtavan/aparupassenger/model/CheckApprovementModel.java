/*
 * Mutable data holder for an approval check: an id, a snooze count, a minute value, a next check
 * time, a photo count, text, and two string arrays, mask and sketch. Values are stored and
 * returned as given, with no validation.
 */
package kz.valtavan.aparupassenger.model;

public class CheckApprovementModel {
    private Integer count_snoozes;
    private Integer id;
    /**
     * The setters keep the caller's array itself, not a copy, so later edits to it are visible
     * through getMask and getSketch.
     */
    private String[] mask;
    private Integer minute;
    /**
     * A boxed Long that stays null until set, so unboxing it for a comparison needs a null check.
     */
    private Long nextCheckTime;
    private Integer photo_count;
    private String[] sketch;
    private String txt;

    public Integer getCount_snoozes() {
        return count_snoozes;
    }

    public Integer getId() {
        return id;
    }

    public String[] getMask() {
        return mask;
    }

    public Integer getMinute() {
        return minute;
    }

    public Long getNextCheckTime() {
        return nextCheckTime;
    }

    public Integer getPhoto_count() {
        return photo_count;
    }

    public String[] getSketch() {
        return sketch;
    }

    public String getTxt() {
        return txt;
    }

    public void setCount_snoozes(Integer count_snoozes) {
        this.count_snoozes = count_snoozes;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMask(String[] mask) {
        this.mask = mask;
    }

    public void setMinute(Integer minute) {
        this.minute = minute;
    }

    public void setNextCheckTime(Long nextCheckTime) {
        this.nextCheckTime = nextCheckTime;
    }

    public void setPhoto_count(Integer photo_count) {
        this.photo_count = photo_count;
    }

    public void setSketch(String[] sketch) {
        this.sketch = sketch;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
