// Stand-in for the IDE host: a usage that the usage view may merge with others into one row (those on its line).
package com.intellij.usages.rules;

import com.intellij.usages.Usage;

public interface MergeableUsage extends Usage {
  /** Takes [other] into this row; false if it does not belong here. */
  boolean merge(MergeableUsage other);

  /** Forgets the usages merged in. */
  void reset();
}
