/*
 * Pairs a map marker's label and osmdroid GeoPoint with the View that draws it; label and point
 * can change, the view is fixed at construction.
 */
package app.ui;

import android.view.View;

import org.osmdroid.util.GeoPoint;

public class MapMarker {
  private String label;
  private GeoPoint point;
  /**
   * transient leaves the view out of Java serialization.
   */
  private transient View view;

  public MapMarker(View view, String label, GeoPoint point) {
    this.view = view;
    this.label = label;
    this.point = point;
  }

  public String getLabel() {
    return label;
  }

  public GeoPoint getPoint() {
    return point;
  }

  public View getView() {
    return view;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setPoint(GeoPoint point) {
    this.point = point;
  }
}
