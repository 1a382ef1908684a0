package org.maplibre.maplibregl

/** Shared [PigeonMethodResult.unit] sinks for void Pigeon replies. */
object PigeonReplies {
  /**
   * Drops the outcome. Use only where the reply is not needed.
   */
  @JvmField
  val IGNORE: (Result<Unit>) -> Unit = { }
}
