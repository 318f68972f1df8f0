/*
 * One luggage entry: a time kept as a string and whether luggage was present.
 */
package kz.valtavan.aparupassenger.model.quanetroDatabae;

public class LuggageHistory {
    public String time;
    public boolean hasLuggage;

    public LuggageHistory(String time, boolean hasLuggage) {
        this.time = time;
        this.hasLuggage = hasLuggage;
    }
}
