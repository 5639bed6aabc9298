// Stand-in for the IDE host: the running completion session.
package com.intellij.codeInsight.completion;

public class CompletionService {
  private static final CompletionService INSTANCE = new CompletionService();

  public static CompletionService getCompletionService() { return INSTANCE; }

  public void setAdvertisementText(String text) { }
}
