// Stand-in for the IDE host: the phases of a project's way to smart mode that start-up statistics record.
package com.intellij.internal.statistic;

public enum SmartModeTransitionPhase {
  EDITORS_REOPENED
}
