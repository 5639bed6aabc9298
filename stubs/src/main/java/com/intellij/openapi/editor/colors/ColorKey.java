// Stand-in for the IDE host: the key of a colour in a colour scheme.
package com.intellij.openapi.editor.colors;

public final class ColorKey {
  private final String myName;

  private ColorKey(String name) {
    myName = name;
  }

  public static ColorKey createColorKey(String externalName) {
    return new ColorKey(externalName);
  }

  public String getExternalName() {
    return myName;
  }
}
