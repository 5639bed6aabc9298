package com.intellij.psi.css;

/**
 * An expression() value.
 */
public interface CssExpression extends CssElement  {
}
