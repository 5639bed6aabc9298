// Stand-in for the IDE host: a tracer that hands out span builders by level.
package com.intellij.platform.diagnostic.telemetry;

import io.opentelemetry.api.trace.SpanBuilder;

public interface IJTracer {
  SpanBuilder spanBuilder(String name, TracerLevel level);

  default SpanBuilder spanBuilder(String name) {
    return spanBuilder(name, TracerLevel.DEFAULT);
  }
}
