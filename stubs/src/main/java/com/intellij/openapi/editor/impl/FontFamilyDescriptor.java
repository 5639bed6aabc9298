// Stand-in for the IDE host: a font named by its family and sub-family (e.g. "JetBrains Mono" and "Bold")
package com.intellij.openapi.editor.impl;

public final class FontFamilyDescriptor {
  private final String family;
  private final String subfamily;

  private FontFamilyDescriptor(String family, String subfamily) {
    this.family = family;
    this.subfamily = subfamily;
  }

  public static FontFamilyDescriptor create(String family, String subfamily) {
    return new FontFamilyDescriptor(family, subfamily);
  }

  public String getFamily() { return family; }

  public String getSubfamily() { return subfamily; }
}
