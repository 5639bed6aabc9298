// Stand-in for the IDE host: where a symbol can be navigated to.
package com.intellij.navigation;

import com.intellij.model.Pointer;
import com.intellij.pom.Navigatable;

public interface NavigationTarget {
  Pointer<? extends NavigationTarget> createPointer();

  TargetPresentation presentation();

  default Navigatable getNavigatable() {
    return null;
  }

  default NavigationRequest navigationRequest() {
    return null;
  }
}
