// Stand-in for the IDE host: a range marker with the id its document's tree gives it.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.RangeMarker;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public interface RangeMarkerEx extends RangeMarker {
  /** The ids of markers that keep none of their own, given in order of first asking. */
  Map<RangeMarker, Long> ourIds = Collections.synchronizedMap(new WeakHashMap<>());
  AtomicLong ourNextId = new AtomicLong();

  default long getId() {
    return ourIds.computeIfAbsent(this, m -> ourNextId.incrementAndGet());
  }

  default boolean isGreedyToLeft() {
    return false;
  }

  default boolean isGreedyToRight() {
    return false;
  }
}
