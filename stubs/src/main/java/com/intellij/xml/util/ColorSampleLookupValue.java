// Stand-in for the IDE host: the named colours of HTML (the CSS 2.1 colour keywords).
package com.intellij.xml.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only 17 keywords are known here, so any other name gives null from getHexCodeForColorName, and
 * isSystemColorName is fixed to false, whereas the host also recognises system colour names.
 */
public class ColorSampleLookupValue {
  private static final Map<String, String> NAMED_COLORS = new LinkedHashMap<>();

  static {
    String[] pairs = {"black", "#000000", "silver", "#c0c0c0", "gray", "#808080", "white", "#ffffff", "maroon", "#800000",
      "red", "#ff0000", "purple", "#800080", "fuchsia", "#ff00ff", "green", "#008000", "lime", "#00ff00", "olive", "#808000",
      "yellow", "#ffff00", "navy", "#000080", "blue", "#0000ff", "teal", "#008080", "aqua", "#00ffff", "orange", "#ffa500"};
    for (int i = 0; i < pairs.length; i += 2) NAMED_COLORS.put(pairs[i], pairs[i + 1]);
  }

  private final String myName;

  private ColorSampleLookupValue(String name) {
    myName = name;
  }

  public static String getHexCodeForColorName(String name) {
    return NAMED_COLORS.get(name);
  }

  public static ColorSampleLookupValue[] getColors() {
    return NAMED_COLORS.keySet().stream().map(ColorSampleLookupValue::new).toArray(ColorSampleLookupValue[]::new);
  }

  /** Appends a swatch of the colour and its hex code to a documentation text. */
  public static void addColorPreviewAndCodeToLookup(java.awt.Color color, String name, StringBuilder buffer) {
    String hex = String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    buffer.append("<div style=\"background-color: ").append(hex).append("\">&nbsp;</div>").append(hex).append("<br>");
  }

  public String getPresentation() {
    return myName;
  }

  public static boolean isSystemColorName(String name) {
    return false;
  }
}
