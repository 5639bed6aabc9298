// Stand-in for the IDE host: an inspection of UAST declarations (no PSI converts to UAST here, so no method is checked).
package com.intellij.codeInspection;

import org.jetbrains.uast.UMethod;

public abstract class AbstractBaseUastLocalInspectionTool extends LocalInspectionTool {
  public ProblemDescriptor[] checkMethod(UMethod method, InspectionManager manager, boolean isOnTheFly) {
    return null;
  }
}
