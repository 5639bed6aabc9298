package com.intellij.psi.css;

/**
 * The media of an @media or @import rule.
 */
public interface CssMediumList extends CssElement {
  /** True when the media name "all" or "screen". */
  boolean isScreen();
}
