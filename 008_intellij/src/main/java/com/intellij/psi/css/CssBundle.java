/*
 * One private instance, made when the class loads, answers every message call, filling the key's
 * text with the given parameters.
 */
package com.intellij.psi.css;

import com.intellij.AbstractBundle;

/**
 * The messages of the CSS support (messages.CssBundle).
 */
public class CssBundle extends AbstractBundle {
  private static final String BUNDLE = "messages.CssBundle";
  private static final CssBundle INSTANCE = new CssBundle();

  private CssBundle() {
    super(BUNDLE);
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
