// Stand-in for the IDE host: the old completion registry
package com.intellij.codeInsight.completion;

public class CompletionUtil {
  public static void registerCompletionData(com.intellij.openapi.fileTypes.FileType fileType, CompletionData completionData) { }
}
