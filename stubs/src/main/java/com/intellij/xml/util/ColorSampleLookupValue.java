// Stand-in for the IDE host: the named colours of HTML (none are known here).
package com.intellij.xml.util;

public class ColorSampleLookupValue {
  public static String getHexCodeForColorName(String name) {
    return null;
  }

  public static ColorSampleLookupValue[] getColors() {
    return new ColorSampleLookupValue[0];
  }

  /** Appends a swatch of the colour and its hex code to a documentation text. */
  public static void addColorPreviewAndCodeToLookup(java.awt.Color color, String name, StringBuilder buffer) {
    String hex = String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    buffer.append("<div style=\"background-color: ").append(hex).append("\">&nbsp;</div>").append(hex).append("<br>");
  }

  public String getPresentation() {
    return null;
  }

  public static boolean isSystemColorName(String name) {
    return false;
  }
}
