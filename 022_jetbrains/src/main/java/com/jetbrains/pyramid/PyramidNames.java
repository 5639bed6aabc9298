/*
 * Shared string constants for Pyramid support: request and registry class names, directory and
 * file names looked up in projects, and the view and view_config decorator name parts. As static
 * final Strings they are compile-time constants inlined into callers.
 */
package com.jetbrains.pyramid;

public class PyramidNames {
  public final static String REQUEST = "request";
  public final static String REQUEST_FULL = "pyramid.request.Request";
  public final static String REGISTRY_FULL = "pyramid.registry.Registry";

  public final static String STATIC = "static";
  public final static String TEMPLATES = "templates";
  public static final String PYRAMID = "pyramid";

  public static final String SETUP_PY = "setup.py";
  public static final String DEVELOPMENT_INI = "development.ini";
  public static final String VIEWS_DOT_PY = "views.py";

  public final static String VIEW_CONFIG = "view_config";
  public final static String VIEW = "view";
}
