// Stand-in for the IDE host: loads an icon, or gives a blank placeholder where the image is missing.
package com.intellij.openapi.util;

import javax.swing.*;
import java.net.URL;

public final class IconLoader {
  public static Icon getIcon(String path) {
    return getIcon(path, IconLoader.class);
  }

  public static Icon getIcon(String path, Class<?> aClass) {
    URL url = aClass.getResource(path);
    return url != null ? new ImageIcon(url) : new ImageIcon(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));
  }
}
