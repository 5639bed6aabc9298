// Stand-in for the IDE host: byte-order marks of charsets.
package com.intellij.openapi.vfs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class CharsetToolkit {
  private static final byte[] UTF8_BOM = {(byte)0xEF, (byte)0xBB, (byte)0xBF};

  public static byte[] getBom(Charset charset) {
    return charset.equals(StandardCharsets.UTF_8) ? UTF8_BOM : null;
  }

  /** The charset of that name, or null when there is none. */
  public static Charset forName(String name) {
    try {
      return name == null ? null : Charset.forName(name);
    }
    catch (IllegalArgumentException e) {
      return null;
    }
  }

  public static int getBOMLength(byte[] content, Charset charset) {
    byte[] bom = getBom(charset);
    if (bom == null || content.length < bom.length) return 0;
    for (int i = 0; i < bom.length; i++) if (content[i] != bom[i]) return 0;
    return bom.length;
  }
}
