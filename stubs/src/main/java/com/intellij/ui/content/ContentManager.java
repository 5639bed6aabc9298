// Stand-in for the IDE host: the tabs of a tool window; the window shows the last one added.
package com.intellij.ui.content;

import javax.swing.JComponent;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public class ContentManager {
  private final JComponent myHolder;
  private final List<Content> myContents = new ArrayList<>();

  public ContentManager(JComponent holder) {
    myHolder = holder;
  }

  public void addContent(Content content) {
    myContents.add(content);
    myHolder.removeAll();
    myHolder.add(content.getComponent(), BorderLayout.CENTER);
  }

  public Content getContent(int index) {
    return index < myContents.size() ? myContents.get(index) : null;
  }

  public int getContentCount() {
    return myContents.size();
  }

  public void removeAllContents(boolean dispose) {
    myContents.clear();
    myHolder.removeAll();
  }
}
