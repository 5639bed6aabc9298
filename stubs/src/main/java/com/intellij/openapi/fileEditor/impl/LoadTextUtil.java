// Stand-in for the IDE host: reads the text of a file (UTF-8).
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class LoadTextUtil {
  public static CharSequence loadText(VirtualFile file) {
    try {
      return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }
}
