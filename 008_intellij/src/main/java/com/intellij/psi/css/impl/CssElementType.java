package com.intellij.psi.css.impl;

/**
 * Marks the element types of the CSS language; CssTreeElementFactory makes the nodes of every such type.
 */
public interface CssElementType {
}
