// Stand-in for the IDE host: the telemetry service; its tracers record nothing (OpenTelemetry's no-op API).
package com.intellij.platform.diagnostic.telemetry;

import io.opentelemetry.api.OpenTelemetry;

public final class TelemetryManager {
  private TelemetryManager() {
  }

  private static final TelemetryManager INSTANCE = new TelemetryManager();

  public static TelemetryManager getInstance() {
    return INSTANCE;
  }

  /** Sends the metrics collected so far (none are collected here). */
  public void forceFlushMetrics() {
  }

  public static IJTracer getTracer(Scope scope) {
    return (name, level) -> OpenTelemetry.noop().getTracer(scope.getName()).spanBuilder(name);
  }

  public static io.opentelemetry.api.metrics.Meter getMeter(Scope scope) {
    return OpenTelemetry.noop().getMeter(scope.getName());
  }
}
