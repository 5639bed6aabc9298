package com.intellij.psi.css;

/**
 * The kind of a term (number, length, colour, ...).
 */
public interface CssTermType {
}
