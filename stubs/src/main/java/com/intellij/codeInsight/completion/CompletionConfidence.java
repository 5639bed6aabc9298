// Stand-in for the IDE host: tells whether the completion list should take the focus (com.intellij.completion.confidence).
package com.intellij.codeInsight.completion;

import com.intellij.util.ThreeState;

public abstract class CompletionConfidence {
  public abstract ThreeState shouldFocusLookup(CompletionParameters parameters);
}
