package org.maplibre.maplibregl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Geometry;
import org.maplibre.geojson.MultiPolygon;
import org.maplibre.geojson.Point;
import org.maplibre.geojson.Polygon;

/**
 * Geometry predicate for hit-testing polygon features in Mercator world space:
 * point-in-polygon (ray casting) and edge proximity.
 */
final class PolygonHitTest {

  private static final double MAX_LATITUDE = 85.0511287798066;
  private final double worldSize;
  private final double touchX;
  private final double touchY;

  PolygonHitTest(double longitude, double latitude, double cameraZoom) {
    // The world is 512 units wide at zoom 0 and doubles per zoom level, so zoom 2 gives 2048.
    worldSize = Math.pow(2, cameraZoom) * 512;
    // Only the touch longitude is wrapped (190 becomes -170); ring coordinates are projected as
    // given.
    double[] point = toWorld(wrap(longitude), latitude);
    touchX = point[0];
    touchY = point[1];
  }

  /**
   * Whether a polygon feature is relevant for hit-testing.
   */
  boolean keeps(Feature feature, double edgeTolerance) {
    return keeps(polygonsOf(feature.geometry()), edgeTolerance);
  }

  /**
   * Whether polygons are relevant for hit-testing.
   *
   * <p>Polygons without holes are always kept. Otherwise they are kept when the touch
   * lies inside a polygon's filled area, when it lies inside none of the rings, or when
   * it lies within {@code edgeTolerance} of any ring edge.
   */
  boolean keeps(List<List<List<Point>>> polygons, double edgeTolerance) {
    if (!hasHole(polygons)) {
      return true;
    }
    List<double[][]> rings = new ArrayList<>();
    boolean insideAny = false;
    for (List<List<Point>> geometry : polygons) {
      int inside = 0;
      for (List<Point> ring : geometry) {
        double[][] world = new double[ring.size()][];
        for (int i = 0; i < world.length; i++) {
          Point coordinate = ring.get(i);
          world[i] = toWorld(coordinate.longitude(), coordinate.latitude());
        }
        rings.add(world);
        if (contains(world)) {
          inside++;
        }
      }
      // An odd count of containing rings within one polygon means the touch is in its filled area.
      // Inside the outer ring and one hole gives 2, so the touch is in the hole.
      if (inside % 2 == 1) {
        return true;
      }
      insideAny = insideAny || inside > 0;
    }
    // A touch outside every ring is kept; only a touch inside a hole falls through to the edge
    // check.
    if (!insideAny) {
      return true;
    }
    // Squared distances are compared, so no square root is needed. The tolerance is in world
    // units.
    double tolerance = edgeTolerance * edgeTolerance;
    for (double[][] ring : rings) {
      // Starting previous at the last vertex includes the closing edge.
      for (int index = 0, previous = ring.length - 1; index < ring.length; previous = index++) {
        if (distanceSquared(ring[previous], ring[index]) <= tolerance) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean hasHole(List<List<List<Point>>> polygons) {
    for (List<List<Point>> geometry : polygons) {
      if (geometry.size() > 1) {
        return true;
      }
    }
    return false;
  }

  private static List<List<List<Point>>> polygonsOf(Geometry geometry) {
    if (geometry instanceof Polygon) {
      return Collections.singletonList(((Polygon) geometry).coordinates());
    }
    if (geometry instanceof MultiPolygon) {
      return ((MultiPolygon) geometry).coordinates();
    }
    return Collections.emptyList();
  }

  private double[] toWorld(double longitude, double latitude) {
    // Clamping keeps sine below 1, so the logarithm stays finite at the poles.
    double sine = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
    return new double[] {
      (longitude + 180) / 360 * worldSize,
      (0.5 - Math.log((1 + sine) / (1 - sine)) / (4 * Math.PI)) * worldSize,
    };
  }

  /** Ray-casting test whether the touch point lies inside the ring. */
  private boolean contains(double[][] ring) {
    boolean inside = false;
    for (int index = 0, previous = ring.length - 1; index < ring.length; previous = index++) {
      double[] vertex = ring[index];
      double[] last = ring[previous];
      // The strict comparison counts a vertex on the ray once and ensures last[1] differs from
      // vertex[1] before dividing.
      if ((vertex[1] > touchY) != (last[1] > touchY)
        && (touchX < (last[0] - vertex[0]) * (touchY - vertex[1]) / (last[1] - vertex[1]) + vertex[0])) {
        inside = !inside;
      }
    }
    return inside;
  }

  /** Squared distance from the touch point to the segment. */
  private double distanceSquared(double[] from, double[] to) {
    double deltaX = to[0] - from[0];
    double deltaY = to[1] - from[1];
    double lengthSquared = deltaX * deltaX + deltaY * deltaY;
    double progress = 0;
    // A zero-length edge, such as a repeated closing vertex, measures distance to its start point.
    if (lengthSquared != 0) {
      progress = Math.max(
        0,
        Math.min(1, ((touchX - from[0]) * deltaX + (touchY - from[1]) * deltaY) / lengthSquared)
      );
    }
    double x = from[0] + progress * deltaX - touchX;
    double y = from[1] + progress * deltaY - touchY;
    return x * x + y * y;
  }

  private static double wrap(double longitude) {
    // Java's remainder keeps the dividend's sign: -190 gives -10 here, then 350, then 170.
    double wrapped = (longitude + 180) % 360;
    if (wrapped < 0) {
      wrapped += 360;
    }
    return wrapped - 180;
  }
}
