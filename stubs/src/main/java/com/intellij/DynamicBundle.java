// Stand-in for the IDE host: a message bundle of a plug-in.
package com.intellij;

public class DynamicBundle extends AbstractBundle {
  /** The bundle; a text it does not hold (or the whole bundle missing) comes back as its key. */
  public static java.util.ResourceBundle getBundle(String pathToBundle, Class<?> bundleClass) {
    java.util.ResourceBundle found;
    try {
      found = java.util.ResourceBundle.getBundle(pathToBundle, java.util.Locale.getDefault(), bundleClass.getClassLoader());
    }
    catch (java.util.MissingResourceException e) {
      found = null;
    }
    java.util.ResourceBundle bundle = found;
    return new java.util.ResourceBundle() {
      @Override
      protected Object handleGetObject(String key) {
        return bundle != null && bundle.containsKey(key) ? bundle.getObject(key) : key;
      }

      @Override
      public java.util.Enumeration<String> getKeys() {
        return bundle != null ? bundle.getKeys() : java.util.Collections.emptyEnumeration();
      }
    };
  }

  public DynamicBundle(String pathToBundle) {
    super(pathToBundle);
  }

  public DynamicBundle(Class<?> bundleClass, String pathToBundle) {
    super(bundleClass, pathToBundle);
  }
}
