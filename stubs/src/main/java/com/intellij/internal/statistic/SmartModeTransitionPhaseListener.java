// Stand-in for the IDE host: told when a phase of the way to smart mode is finished.
package com.intellij.internal.statistic;

public interface SmartModeTransitionPhaseListener {
  com.intellij.util.messages.Topic<SmartModeTransitionPhaseListener> TOPIC = new com.intellij.util.messages.Topic<>(SmartModeTransitionPhaseListener.class);

  void phaseFinished(SmartModeTransitionPhase phase);
}
