package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.Disposable;

/**
 * The bytes of a remote image for the image viewer of the sync window; released when the viewer goes.
 */
public class RemoteItemImageContentProvider implements Disposable {
  private byte[] myContent;

  public RemoteItemImageContentProvider(final byte[] content) {
    myContent = content;
  }

  public void dispose() {
    myContent = null;
  }
}
