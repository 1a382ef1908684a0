// Stand-in for the map renderer's vector tile source; its tiles are never fetched.
package org.maplibre.android.style.sources;

import com.google.gson.JsonObject;

public class VectorSource extends Source {
  public VectorSource(String id, JsonObject spec) {
    super(id, "vector", requireTiles(id, spec));
  }
}
