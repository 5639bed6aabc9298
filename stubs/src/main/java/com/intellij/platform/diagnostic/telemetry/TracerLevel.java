// Stand-in for the IDE host: the detail level of a tracing span.
package com.intellij.platform.diagnostic.telemetry;

public enum TracerLevel {
  DEFAULT, DETAILED
}
