// Stand-in for the IDE host: makes file pointers (a pointer here just holds its URL).
package com.intellij.openapi.vfs.pointers;

import com.intellij.openapi.Disposable;

public class VirtualFilePointerManager {
  private static final VirtualFilePointerManager INSTANCE = new VirtualFilePointerManager();

  public static VirtualFilePointerManager getInstance() {
    return INSTANCE;
  }

  public VirtualFilePointer create(String url, Disposable parent, VirtualFilePointerListener listener) {
    return () -> url;
  }
}
