/*
 * String constants for the App Engine datastore model base class and its reference property names,
 * in a class that cannot be instantiated.
 */
package com.jetbrains.appengine;

import org.jetbrains.annotations.NonNls;

public class AppEngineNames {
  private AppEngineNames() {}

  @NonNls public static final String APP_ENGINE_MODEL = "google.appengine.ext.db.Model";
  @NonNls public static final String REFERENCE_PROPERTY = "ReferenceProperty";
  @NonNls public static final String SELF_REFERENCE_PROPERTY = "SelfReferenceProperty";
}
