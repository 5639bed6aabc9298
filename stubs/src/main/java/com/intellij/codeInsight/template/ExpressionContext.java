// Stand-in for the IDE host: where a live template expression is worked out.
package com.intellij.codeInsight.template;

public interface ExpressionContext {
  default com.intellij.openapi.project.Project getProject() {
    return null;
  }

  default com.intellij.openapi.editor.Editor getEditor() {
    return null;
  }

  default int getStartOffset() {
    return 0;
  }
}
