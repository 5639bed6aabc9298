// Stand-in for the IDE host: a tab added or removed.
package com.intellij.ui.content;

public class ContentManagerEvent {
  private final Content myContent;

  public ContentManagerEvent(Content content) {
    myContent = content;
  }

  public Content getContent() { return myContent; }
}
