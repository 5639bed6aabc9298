// Stand-in for the IDE host: images at the UI's scale.
package com.intellij.util.ui;

import java.awt.image.BufferedImage;

public final class ImageUtil {
  public static BufferedImage createImage(int width, int height, int type) {
    return new BufferedImage(width, height, type);
  }
}
