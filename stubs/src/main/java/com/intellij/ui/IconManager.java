// Stand-in for the IDE host: the icon manager; hands on to IconLoader (a blank placeholder where the image is missing).
package com.intellij.ui;

import com.intellij.openapi.util.IconLoader;

import javax.swing.*;

public class IconManager {
  private static final IconManager INSTANCE = new IconManager();

  public static IconManager getInstance() {
    return INSTANCE;
  }

  public Icon getIcon(String path, Class<?> aClass) {
    return IconLoader.getIcon(path, aClass);
  }

  public Icon loadRasterizedIcon(String path, ClassLoader classLoader, int cacheKey, int flags) {
    java.net.URL url = classLoader.getResource(path);
    return url != null ? new ImageIcon(url) : IconLoader.getIcon(path, IconManager.class);
  }
}
