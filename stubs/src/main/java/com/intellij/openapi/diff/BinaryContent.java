// Stand-in for the IDE host: a diff side holding bytes.
package com.intellij.openapi.diff;

import com.intellij.openapi.fileTypes.FileType;

import java.nio.charset.Charset;

public class BinaryContent extends DiffContent {
  private final byte[] myBytes;

  public BinaryContent(byte[] bytes, Charset charset, FileType type) {
    myBytes = bytes;
  }

  public byte[] getBytes() {
    return myBytes;
  }
}
