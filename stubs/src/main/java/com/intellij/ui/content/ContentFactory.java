// Stand-in for the IDE host: makes tool window tabs.
package com.intellij.ui.content;

import javax.swing.*;
import javax.swing.JComponent;

public class ContentFactory {
  public static final class SERVICE {
    private static final ContentFactory INSTANCE = new ContentFactory();

    public static ContentFactory getInstance() {
      return INSTANCE;
    }
  }

  public static ContentFactory getInstance() {
    return SERVICE.getInstance();
  }

  /**
   * Ignores isLockable here; the platform's makes a lockable tab when it is true.
   */
  public Content createContent(JComponent component, String displayName, boolean isLockable) {
    return new Content(component, displayName);
  }
}
