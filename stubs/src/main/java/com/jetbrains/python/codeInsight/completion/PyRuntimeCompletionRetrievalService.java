// Stand-in for the IDE host (the Python plug-in): whether runtime completion applies where completion was asked for.
package com.jetbrains.python.codeInsight.completion;

import com.intellij.codeInsight.completion.CompletionParameters;

public interface PyRuntimeCompletionRetrievalService {
  boolean canComplete(CompletionParameters parameters);
}
