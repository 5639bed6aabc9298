// Stand-in for the IDE host: the old completion registry
package com.intellij.codeInsight.completion;

public class CompletionUtil {
  /** The original of a completion copy; the host makes no copies, so the element itself. */
  public static <T extends com.intellij.psi.PsiElement> T getOriginalOrSelf(T element) {
    return element;
  }

  public static void registerCompletionData(com.intellij.openapi.fileTypes.FileType fileType, CompletionData completionData) { }
}
