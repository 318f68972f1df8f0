/*
 * Public mutable pair of ints, position and differ, filled by the constructor.
 */
package kz.valtavan.aparupassenger.model;

public class CenterViewItem {
    public int position;
    public int differ;

    public CenterViewItem(int position, int differ) {
        this.position = position;
        this.differ = differ;
    }
}
