// Stand-in for the IDE host: the clipboard of the IDE; nothing is cut here.
package com.intellij.openapi.ide;

import java.awt.Color;
import java.awt.datatransfer.Transferable;
import java.util.EventListener;

public class CopyPasteManager {
  public static final Color CUT_COLOR = new Color(160, 160, 160);
  private static final CopyPasteManager INSTANCE = new CopyPasteManager();

  public interface ContentChangedListener extends EventListener {
    void contentChanged(Transferable oldTransferable, Transferable newTransferable);
  }

  public static CopyPasteManager getInstance() {
    return INSTANCE;
  }

  public boolean isCutElement(Object element) {
    return false;
  }

  private Transferable myContents;
  private final java.util.List<ContentChangedListener> myListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  public Transferable getContents() {
    return myContents;
  }

  /**
   * The contents live only in this field: unlike the IDE's manager, nothing is put on the system
   * clipboard.
   */
  public void setContents(Transferable contents) {
    Transferable old = myContents;
    myContents = contents;
    for (ContentChangedListener listener : myListeners) listener.contentChanged(old, contents);
  }

  public void addContentChangedListener(ContentChangedListener listener) {
    myListeners.add(listener);
  }

  public void removeContentChangedListener(ContentChangedListener listener) {
    myListeners.remove(listener);
  }
}
