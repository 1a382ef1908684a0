// Stand-in for the map renderer's quad: the four corners an image source is laid on.
package org.maplibre.android.geometry;

public class LatLngQuad {
  private final LatLng topLeft;
  private final LatLng topRight;
  private final LatLng bottomRight;
  private final LatLng bottomLeft;

  public LatLngQuad(LatLng topLeft, LatLng topRight, LatLng bottomRight, LatLng bottomLeft) {
    this.topLeft = topLeft;
    this.topRight = topRight;
    this.bottomRight = bottomRight;
    this.bottomLeft = bottomLeft;
  }

  /** The corners in order, each as [longitude, latitude], as a style source lists them. */
  public double[][] toCoordinates() {
    LatLng[] corners = {topLeft, topRight, bottomRight, bottomLeft};
    double[][] coordinates = new double[4][];
    for (int i = 0; i < 4; i++) {
      coordinates[i] = new double[] {corners[i].getLongitude(), corners[i].getLatitude()};
    }
    return coordinates;
  }
}
