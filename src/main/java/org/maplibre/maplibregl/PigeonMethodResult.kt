package org.maplibre.maplibregl

import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Adapts a Pigeon callback to an Android [MethodChannel.Result]: convert the
 * runtime success value into the wire type, or map an error to a [PigeonError].
 *
 * Completes at most once. The first completion wins and is forwarded to the
 * callback; later ones are dropped.
 *
 * Exceptions thrown by [convert] are mapped to [PigeonError] instead of
 * escaping into the SDK callback.
 */
class PigeonMethodResult<T>(
  private val callback: (Result<T>) -> Unit,
  private val convert: (Any?) -> T,
) : MethodChannel.Result {
  /**
   * compareAndSet makes completion once-only even when success and error race across threads.
   */
  private val answered = AtomicBoolean(false)

  override fun success(result: Any?) {
    // The flag is claimed before convert runs, so a throwing convert still uses up the single
    // completion.
    if (!answered.compareAndSet(false, true)) return
    val value = try {
      convert(result)
    } catch (error: RuntimeException) {
      callback(Result.failure(PigeonError(code = "error", message = error.message)))
      return
    }
    callback(Result.success(value))
  }

  override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
    if (!answered.compareAndSet(false, true)) return
    callback(
      Result.failure(
        PigeonError(code = errorCode, message = errorMessage, details = errorDetails),
      ),
    )
  }

  override fun notImplemented() {
    // Routed through error so it shares the once-only guard.
    error("notImplemented", "Not implemented on Android.", null)
  }

  companion object {
    fun unit(callback: (Result<Unit>) -> Unit): PigeonMethodResult<Unit> =
      PigeonMethodResult(callback) { Unit }

    /**
     * Any non-String value, null included, fails the cast and becomes a failure.
     */
    fun string(callback: (Result<String>) -> Unit): PigeonMethodResult<String> =
      PigeonMethodResult(callback) { it as String }
  }
}
