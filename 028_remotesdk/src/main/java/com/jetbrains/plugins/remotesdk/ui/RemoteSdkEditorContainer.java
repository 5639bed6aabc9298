package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.Disposable;

/**
 * The dialog or panel that holds a remote SDK's editors: their lifetime, and a relayout when an editor shows or hides fields.
 */
public interface RemoteSdkEditorContainer {
  Disposable getDisposable();

  void updateSize();
}
