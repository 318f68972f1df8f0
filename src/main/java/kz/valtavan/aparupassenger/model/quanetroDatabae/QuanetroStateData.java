package kz.valtavan.aparupassenger.model.quanetroDatabae;

/**
 * Quanetro state held as a single string in data, keyed by id.
 */
public class QuanetroStateData {
    public int id;
    public String data;
}
