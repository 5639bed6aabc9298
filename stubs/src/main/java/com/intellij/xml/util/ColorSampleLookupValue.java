// Stand-in for the IDE host: the named colours of HTML (none are known here).
package com.intellij.xml.util;

public class ColorSampleLookupValue {
  public static String getHexCodeForColorName(String name) {
    return null;
  }

  public static ColorSampleLookupValue[] getColors() {
    return new ColorSampleLookupValue[0];
  }

  public static boolean isSystemColorName(String name) {
    return false;
  }
}
