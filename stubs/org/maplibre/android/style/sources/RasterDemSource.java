// Stand-in for the map renderer's elevation tile source; its tiles are never fetched.
package org.maplibre.android.style.sources;

import com.google.gson.JsonObject;

public class RasterDemSource extends Source {
  public RasterDemSource(String id, JsonObject spec) {
    super(id, "raster-dem", requireTiles(id, spec));
  }
}
