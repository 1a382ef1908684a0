/*
 * Passes the reply through strings() to get a List<String>, throwing on wrong types.
 */
package org.maplibre.maplibregl

internal object SourceGetClusterChildren : (Any?) -> List<String> {
  override operator fun invoke(reply: Any?): List<String> = reply.strings()
}
