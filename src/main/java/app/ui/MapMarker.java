package app.ui;

import android.view.View;

import org.osmdroid.util.a_2;

public class MapMarker {
  private String label;
  private a_2 point;
  /**
   * Transient, so Java serialization leaves the view out and keeps only the label and point.
   */
  private transient View view;

  /**
   * The view has no setter and is fixed here.
   */
  public MapMarker(View view, String label, a_2 point) {
    this.view = view;
    this.label = label;
    this.point = point;
  }

  public String getLabel() {
    return label;
  }

  public a_2 getPoint() {
    return point;
  }

  public View getView() {
    return view;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setPoint(a_2 point) {
    this.point = point;
  }
}
