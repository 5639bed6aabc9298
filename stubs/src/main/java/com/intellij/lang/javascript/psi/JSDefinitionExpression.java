// Stand-in for the JavaScript plug-in: the target of an assignment.
package com.intellij.lang.javascript.psi;

public interface JSDefinitionExpression extends JSExpression {
}
