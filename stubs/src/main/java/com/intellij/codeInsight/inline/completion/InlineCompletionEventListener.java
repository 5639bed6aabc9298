// Stand-in for the IDE host: told of the events of an editor's inline completion session.
package com.intellij.codeInsight.inline.completion;

public interface InlineCompletionEventListener {
  void on(InlineCompletionEventType event);
}
