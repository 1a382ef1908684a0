package org.maplibre.maplibregl;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves Flutter's density-variant asset icons. Stateless — callable from any thread.
 */
final class AssetIcons {

  // Density-variant folder names such as `2.0x` or `3x`; group 1 holds the ratio.
  private static final Pattern VARIANT_FOLDER = Pattern.compile("(\\d+(\\.\\d*)?)x");

  private AssetIcons() {}

  /**
   * Loads {@code path}, a file under {@code assets/}, as a density-variant bitmap. Variants live in
   * folders named by density (`1.5x/foo.png`) beside the file; checking a folder for the file is
   * one folder listing, and only the folders with a matching name are listed at all.
   */
  static Bitmap load(AssetManager assets, String path, float density) {
    // Without a slash, the folder is the asset root and the file name is the whole path.
    int slash = path.lastIndexOf('/');
    String folder = slash < 0 ? "" : path.substring(0, slash);
    String fileName = path.substring(slash + 1);

    TreeMap<Float, String> variants = new TreeMap<>();
    boolean hasVariantFolders = false;
    List<String> children = list(assets, folder);
    // A file lying beside the variant folders counts as ratio 1.0.
    if (children.contains(fileName)) {
      variants.put(1.0f, path);
    }
    for (String child : children) {
      Matcher matcher = VARIANT_FOLDER.matcher(child);
      String childFolder = folder.isEmpty() ? child : folder + "/" + child;
      // VARIANT_FOLDER also matches a plain "<number>x" asset folder; the matching variant
      // folders are the ones holding a file of the same name.
      if (matcher.matches() && list(assets, childFolder).contains(fileName)) {
        // Group 1 may end in a dot, so "2.x" parses as 2.0. A ratio of 0 is skipped.
        float ratio = Float.parseFloat(matcher.group(1));
        if (ratio > 0) {
          // Because this runs after the base entry, a "1.0x" folder replaces the base file at
          // ratio 1.0.
          variants.put(ratio, childFolder + "/" + fileName);
          hasVariantFolders = true;
        }
      }
    }
    if (variants.isEmpty()) {
      return null;
    }
    float ratio = bestRatio(variants.navigableKeySet(), density);
    Bitmap bitmap;
    try (InputStream in = assets.open(variants.get(ratio))) {
      bitmap = BitmapFactory.decodeStream(in);
    } catch (IOException e) {
      return null;
    }
    // When variant folders exist, the bitmap carries the density of the chosen ratio so it is
    // scaled back to its logical size.
    if (bitmap != null && hasVariantFolders) {
      // Ratio times the 160 dpi baseline gives the bitmap density: 1.5 gives 240 and 3 gives 480.
      // A bitmap from a base file alone keeps its decoded density.
      bitmap.setDensity(Math.round(ratio * DisplayMetrics.DENSITY_DEFAULT));
    }
    return bitmap;
  }

  /**
   * Picks the variant ratio for a device pixel density: an exact match if one exists; otherwise,
   * below a density of 2, the next higher variant, and from 2 up the nearer neighbour, the lower
   * one on a tie. Without a neighbour on one side, the one on the other side wins.
   */
  static float bestRatio(NavigableSet<Float> ratios, float density) {
    // ratios must not be empty. Otherwise both neighbours are null, and unboxing the result
    // throws.
    if (ratios.contains(density)) {
      return density;
    }
    Float lower = ratios.lower(density);
    Float higher = ratios.higher(density);
    if (lower == null) {
      return higher;
    }
    if (higher == null) {
      return lower;
    }
    // With ratios {1, 2, 3}: a density of 1.5 gives 2. A density of 2.5 is a tie and gives 2. A
    // density of 2.6 gives 3.
    return density < 2 || density > (lower + higher) / 2f ? higher : lower;
  }

  private static List<String> list(AssetManager assets, String folder) {
    try {
      // A failed or null listing counts as an empty folder.
      String[] files = assets.list(folder);
      return files == null ? Collections.emptyList() : Arrays.asList(files);
    } catch (IOException e) {
      return Collections.emptyList();
    }
  }
}
