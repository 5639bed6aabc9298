// Stand-in for the IDE host: the window manager's implementation (frames are not reused here).
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.wm.WindowManager;

public class WindowManagerImpl extends WindowManager {
  public boolean getFrameReuseEnabled() {
    return false;
  }
}
