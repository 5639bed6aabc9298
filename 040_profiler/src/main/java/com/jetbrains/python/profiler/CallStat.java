package com.jetbrains.python.profiler;

/**
 * One profiled function: where it is, how often it was called and how long it took, in milliseconds, with the
 * total time of the whole profile that percentages are taken of.
 */
public interface CallStat {
  String getName();

  String getFile();

  int getLine();

  int getCallCount();

  int getTotalTimeMs();

  int getOwnTimeMs();

  int getBaseTotalTime();
}
