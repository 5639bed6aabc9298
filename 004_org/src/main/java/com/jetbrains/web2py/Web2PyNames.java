/*
 * Holds the fixed directory, file and tag names that the web2py support code compares against or
 * builds relative paths from, so every lookup uses the same spelling.
 */
package com.jetbrains.web2py;

import org.jetbrains.annotations.NonNls;

public final class Web2PyNames {
  @NonNls public static final String GLUON = "gluon";
  @NonNls public static final String DAL_DOT_PY = "dal.py";
  @NonNls public static final String MODELS = "models";
  @NonNls public static final String MODULES = "modules";
  @NonNls public static final String CONTROLLERS = "controllers";
  @NonNls public static final String APPLICATIONS = "applications";
  @NonNls public static final String VIEWS = "views";
  @NonNls public static final String LANGUAGES = "languages";
  @NonNls public static final String WEB2PY = "web2py";
  @NonNls public static final String EXTEND_TAG = "extend";
  @NonNls public static final String INCLUDE_TAG = "include";
  @NonNls public static final String SUPER_TAG = "super";
  @NonNls public static final String BLOCK_TAG = "block";
  @NonNls public static final String END_TAG = "end";

  /**
   * Private constructor: the class only carries constants and is never meant to be instantiated.
   */
  private Web2PyNames() {}
}
