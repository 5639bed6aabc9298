// Stand-in for the IDE host: the tabs of a tool window.
package com.intellij.ui.content;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import java.awt.BorderLayout;

public class ContentManager {
  private final List<Content> myContents = new ArrayList<>();
  private final List<ContentManagerListener> myListeners = new ArrayList<>();

  public synchronized void addContent(Content content) {
    addContent(content, myContents.size());
  }

  public synchronized void addContent(Content content, int index) {
    myContents.add(index, content);
    content.setManager(this);
    for (ContentManagerListener listener : List.copyOf(myListeners)) listener.contentAdded(new ContentManagerEvent(content));
  }

  /**
   * Ignores the dispose flag here; the platform's disposes the removed tab when the flag is true.
   */
  public synchronized boolean removeContent(Content content, boolean dispose) {
    boolean removed = myContents.remove(content);
    if (removed) for (ContentManagerListener listener : List.copyOf(myListeners)) listener.contentRemoved(new ContentManagerEvent(content));
    return removed;
  }

  private Content mySelectedContent;

  /**
   * Only records the tab; the platform's also fires selection events.
   */
  public synchronized void setSelectedContent(Content content) {
    mySelectedContent = content;
  }

  public synchronized Content findContent(String displayName) {
    for (Content content : myContents) if (displayName.equals(content.getDisplayName())) return content;
    return null;
  }

  public synchronized Content[] getContents() {
    return myContents.toArray(new Content[0]);
  }

  public synchronized void addContentManagerListener(ContentManagerListener listener) {
    myListeners.add(listener);
  }

  public synchronized void removeContentManagerListener(ContentManagerListener listener) {
    myListeners.remove(listener);
  }

  private final JComponent myHolder;

  public ContentManager(JComponent holder) {
    myHolder = holder;
  }

  public Content getContent(int index) {
    return index < myContents.size() ? myContents.get(index) : null;
  }

  public ContentFactory getFactory() {
    return ContentFactory.SERVICE.getInstance();
  }

  public int getContentCount() {
    return myContents.size();
  }

  /**
   * Clears without telling listeners or disposing, unlike the platform's manager.
   */
  public void removeAllContents(boolean dispose) {
    myContents.clear();
    myHolder.removeAll();
  }

  public boolean isDisposed() {
    return false;
  }
}
