// Stand-in for the IDE host: a message bundle; a missing bundle or key gives back the key.
package com.intellij;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads the bundle on each call; a missing key comes back bare here, where the IntelliJ platform
 * shows it as !key!.
 */
public abstract class AbstractBundle {
  private final String myPathToBundle;
  private final Class<?> myBundleClass;

  protected AbstractBundle(String pathToBundle) {
    myPathToBundle = pathToBundle;
    myBundleClass = getClass();
  }

  protected AbstractBundle(Class<?> bundleClass, String pathToBundle) {
    myPathToBundle = pathToBundle;
    myBundleClass = bundleClass;
  }

  public String getMessage(String key, Object... params) {
    return message(getResourceBundle(), key, params);
  }

  public java.util.function.Supplier<String> getLazyMessage(String key, Object... params) {
    return () -> getMessage(key, params);
  }

  public boolean containsKey(String key) {
    ResourceBundle bundle = getResourceBundle();
    return bundle != null && bundle.containsKey(key);
  }

  public ResourceBundle getResourceBundle() {
    try {
      return ResourceBundle.getBundle(myPathToBundle, java.util.Locale.getDefault(), myBundleClass.getClassLoader());
    }
    catch (MissingResourceException e) {
      return null;
    }
  }

  public static String message(ResourceBundle bundle, String key, Object... params) {
    if (bundle == null || !bundle.containsKey(key)) return key;
    String value = bundle.getString(key);
    return params.length == 0 ? value : MessageFormat.format(value, params);
  }
}
