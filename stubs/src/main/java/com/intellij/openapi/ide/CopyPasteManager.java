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
}
