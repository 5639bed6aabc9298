// Stand-in for the IDE host: the short name of an element in the usages view.
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;

public final class UsageViewShortNameLocation extends ElementDescriptionLocation {
  public static final UsageViewShortNameLocation INSTANCE = new UsageViewShortNameLocation();

  private UsageViewShortNameLocation() {
  }
}
