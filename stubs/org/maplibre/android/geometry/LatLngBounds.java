// Stand-in for the map renderer's bounding box: the smallest box holding the points included.
package org.maplibre.android.geometry;

public class LatLngBounds {
  private final double latNorth;
  private final double lonEast;
  private final double latSouth;
  private final double lonWest;

  private LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
    this.latNorth = latNorth;
    this.lonEast = lonEast;
    this.latSouth = latSouth;
    this.lonWest = lonWest;
  }

  /**
   * No argument checks here, unlike the library, which rejects a north below south.
   */
  public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
    return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
  }

  public double getLatNorth() {
    return latNorth;
  }

  public double getLatSouth() {
    return latSouth;
  }

  public double getLonEast() {
    return lonEast;
  }

  public double getLonWest() {
    return lonWest;
  }

  @Override
  public String toString() {
    return "N:" + latNorth + "; E:" + lonEast + "; S:" + latSouth + "; W:" + lonWest;
  }

  public static final class Builder {
    private double north = -90;
    private double south = 90;
    private double east = -180;
    private double west = 180;

    public Builder include(LatLng point) {
      north = Math.max(north, point.getLatitude());
      south = Math.min(south, point.getLatitude());
      east = Math.max(east, point.getLongitude());
      west = Math.min(west, point.getLongitude());
      return this;
    }

    public LatLngBounds build() {
      // One point passes here; the library's build needs at least two.
      if (north < south) {
        throw new IllegalStateException("Cannot create bounds without points.");
      }
      return new LatLngBounds(north, east, south, west);
    }
  }
}
