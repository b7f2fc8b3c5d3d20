package app.telemetry

import com.datadog.android.api.InternalLogger
import com.datadog.android.core.metrics.TelemetryMetricType

abstract class TelemetryTracker {
  companion object {
    /**
     * Call the operation and track telemetry for it from the instance of InternalLogger.
     *
     * @param operation the call to measure
     * @return the result of operation.
     */
    @JvmStatic
    inline fun <R> InternalLogger.measureCall(
      callerClass: Class<*>,
      operationName: String,
      sampleRate: Float,
      operation: () -> R
    ): R {
      // May return null, in which case nothing is stopped.
      val methodCallsMetric = this.startPerformanceMeasure(
        callerClass.name,
        TelemetryMetricType.MethodCalled,
        sampleRate,
        operationName
      )
      val result = operation()
      // Counts as success only for a non-null result that is not an empty collection: emptyList()
      // is false, listOf(1) is true.
      methodCallsMetric?.stopAndSend(result != null && (result !is Collection<*> || result.isNotEmpty()))
      return result
    }
  }
}
