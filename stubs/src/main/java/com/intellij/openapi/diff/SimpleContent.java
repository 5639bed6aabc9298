// Stand-in for the IDE host: a diff side holding text.
package com.intellij.openapi.diff;

import com.intellij.openapi.fileTypes.FileType;

public class SimpleContent extends DiffContent {
  private final String myText;

  public SimpleContent(String text) {
    this(text, null);
  }

  public SimpleContent(String text, FileType type) {
    myText = text;
  }

  public String getText() {
    return myText;
  }

  public byte[] getBytes() {
    return myText.getBytes();
  }

  /**
   * Ignored here; getBytes always uses the default charset.
   */
  public void setCharset(java.nio.charset.Charset charset) {
  }

  public void setBOM(byte[] bom) {
  }
}
