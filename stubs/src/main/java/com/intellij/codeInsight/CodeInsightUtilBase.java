// Stand-in for the IDE host: checks before changing a file
package com.intellij.codeInsight;

public class CodeInsightUtilBase {
  public static boolean prepareFileForWrite(com.intellij.psi.PsiFile file) { return file != null && file.getVirtualFile() != null && file.getVirtualFile().isWritable(); }
}
