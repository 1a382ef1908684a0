// Stand-in for the map renderer's raster tile source; its tiles are never fetched.
package org.maplibre.android.style.sources;

import com.google.gson.JsonObject;

public class RasterSource extends Source {
  public RasterSource(String id, JsonObject spec) {
    super(id, "raster", requireTiles(id, spec));
  }
}
