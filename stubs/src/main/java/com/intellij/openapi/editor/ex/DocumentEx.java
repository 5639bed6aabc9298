// Stand-in for the IDE host: the inner side of a document (every document of the stand-in is one).
package com.intellij.openapi.editor.ex;

public interface DocumentEx {
  String getText();

  void setText(CharSequence text);

  boolean isWritable();
}
