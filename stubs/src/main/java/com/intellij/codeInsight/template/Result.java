// Stand-in for the IDE host: the value of a live template expression.
package com.intellij.codeInsight.template;

public interface Result {
}
