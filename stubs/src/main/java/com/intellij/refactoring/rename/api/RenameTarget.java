// Stand-in for the IDE host: something that can be renamed.
package com.intellij.refactoring.rename.api;

import com.intellij.model.Pointer;
import com.intellij.navigation.TargetPresentation;

public interface RenameTarget {
  Pointer<? extends RenameTarget> createPointer();

  String getTargetName();

  TargetPresentation presentation();
}
