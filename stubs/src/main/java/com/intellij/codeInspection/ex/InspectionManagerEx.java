// Stand-in for the IDE host: inspection suppression (nothing is suppressed here).
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.psi.PsiElement;

public class InspectionManagerEx {
  public static boolean inspectionResultSuppressed(PsiElement place, LocalInspectionTool tool) {
    return false;
  }
}
