// Stand-in for the IDE host: the events of an inline completion session (a request starts one, hiding ends it).
package com.intellij.codeInsight.inline.completion;

public interface InlineCompletionEventType {
  final class Request implements InlineCompletionEventType {
  }

  final class Show implements InlineCompletionEventType {
  }

  final class Hide implements InlineCompletionEventType {
  }
}
