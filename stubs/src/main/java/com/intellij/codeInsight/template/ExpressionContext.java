// Stand-in for the IDE host: where a live template expression is worked out.
package com.intellij.codeInsight.template;

public interface ExpressionContext {
}
