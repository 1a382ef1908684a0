/*
 * Reads the reply as a list of strings via strings(); a mismatched reply throws.
 */
package org.maplibre.maplibregl

internal object SourceGetClusterLeaves : (Any?) -> List<String> {
  override operator fun invoke(reply: Any?): List<String> = reply.strings()
}
