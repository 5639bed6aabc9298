// Stand-in for the IDE host: one found usage of a find-usages search.
package com.intellij.usages;

public interface Usage {
  /** How the usage view shows it. */
  UsagePresentation getPresentation();
}
