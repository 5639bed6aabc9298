package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssTermType;

/**
 * The kinds of terms CssTermImpl tells apart.
 */
public enum CssTermTypes implements CssTermType {
  NUMBER, NEGATIVE_NUMBER, LENGTH, NEGATIVE_LENGTH, PERCENTAGE, NEGATIVE_PERCENTAGE, ANGLE, FREQUENCY, TIME, COLOR, URI, RECT, ATTR, COUNTER, IDENT
}
