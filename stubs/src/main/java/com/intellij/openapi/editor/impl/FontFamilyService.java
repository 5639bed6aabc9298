// Stand-in for the IDE host: the editor's font families service; it knows no sub-families, so no font is looked up by one
package com.intellij.openapi.editor.impl;

import java.awt.Font;

public final class FontFamilyService {
  public static FontFamilyDescriptor getDescriptorByFont(Font font) { return null; }

  public static Font getFontByDescriptor(FontFamilyDescriptor descriptor) { return null; }
}
