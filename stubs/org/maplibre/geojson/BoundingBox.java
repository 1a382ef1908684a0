// Small replacement of the outside GeoJSON library, reading and writing GeoJSON with gson.
package org.maplibre.geojson;

/** A GeoJSON bbox, written as [west, south, east, north]. */
public final class BoundingBox {

  private final double west;
  private final double south;
  private final double east;
  private final double north;

  private BoundingBox(double west, double south, double east, double north) {
    this.west = west;
    this.south = south;
    this.east = east;
    this.north = north;
  }

  public static BoundingBox fromLngLats(double west, double south, double east, double north) {
    return new BoundingBox(west, south, east, north);
  }

  public double west() {
    return west;
  }

  public double south() {
    return south;
  }

  public double east() {
    return east;
  }

  public double north() {
    return north;
  }
}
