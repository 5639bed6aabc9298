// Stand-in for the IDE host: a live template
package com.intellij.codeInsight.template;

public class Template {
  public void addVariable(String name, Expression expression, Expression defaultValueExpression, boolean isAlwaysStopAt) {
  }

  public void addTextSegment(String text) {
  }
}
