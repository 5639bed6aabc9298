// Stand-in for the IDE host: the text anti-aliasing setting's kinds
package com.intellij.ide.ui;

public enum AntialiasingType {
  SUBPIXEL,
  GREYSCALE,
  OFF
}
