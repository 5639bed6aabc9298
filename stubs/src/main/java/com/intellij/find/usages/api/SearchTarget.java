// Stand-in for the IDE host: something whose usages can be found.
package com.intellij.find.usages.api;

import com.intellij.model.Pointer;
import com.intellij.navigation.TargetPresentation;

public interface SearchTarget {
  Pointer<? extends SearchTarget> createPointer();

  TargetPresentation presentation();

  UsageHandler getUsageHandler();
}
