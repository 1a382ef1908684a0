// Stand-in for the map renderer's style source: an id and the source's style object.
package org.maplibre.android.style.sources;

import com.google.gson.JsonObject;

public abstract class Source {
  private final String id;
  protected final JsonObject spec;

  protected Source(String id, String type, JsonObject spec) {
    this.id = id;
    this.spec = spec.deepCopy();
    this.spec.addProperty("type", type);
  }

  public String getId() {
    return id;
  }

  /** The source as a style's source object. */
  public JsonObject toJson() {
    return spec.deepCopy();
  }

  /** Tiled sources need a TileJSON url or a list of tiles. */
  static JsonObject requireTiles(String id, JsonObject spec) {
    if (!spec.has("url") && !spec.has("tiles")) {
      throw new IllegalArgumentException("Source " + id + " needs a url or tiles.");
    }
    return spec;
  }
}
