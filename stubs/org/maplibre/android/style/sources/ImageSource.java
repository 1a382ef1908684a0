// Stand-in for the map renderer's image source: an image laid on four corners.
package org.maplibre.android.style.sources;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.maplibre.android.geometry.LatLngQuad;

public class ImageSource extends Source {
  private Bitmap image;

  /** From a style's image source object, with its url and corners. */
  public ImageSource(String id, JsonObject spec) {
    super(id, "image", spec);
  }

  public ImageSource(String id, LatLngQuad coordinates, Bitmap image) {
    super(id, "image", new JsonObject());
    setCoordinates(coordinates);
    this.image = image;
  }

  public void setCoordinates(LatLngQuad coordinates) {
    spec.add("coordinates", new Gson().toJsonTree(coordinates.toCoordinates()));
  }

  public void setImage(Bitmap image) {
    this.image = image;
  }

  public Bitmap getImage() {
    return image;
  }
}
