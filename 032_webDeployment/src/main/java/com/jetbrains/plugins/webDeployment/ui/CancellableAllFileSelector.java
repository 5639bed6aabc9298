/*
 * Commons VFS selector that accepts every file the way AllFileSelector does while driving a
 * ProgressIndicator. Before each folder is traversed, the indicator shows a localized message with
 * that folder's base name. When cancellable, each callback calls checkCanceled, which throws
 * ProcessCanceledException after a user cancel and so aborts the VFS walk.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.progress.ProgressIndicator;
import com.jetbrains.plugins.webDeployment.WDBundle;

import org.apache.commons.vfs.AllFileSelector;
import org.apache.commons.vfs.FileSelectInfo;
import org.jetbrains.annotations.PropertyKey;

public class CancellableAllFileSelector extends AllFileSelector {
  private final ProgressIndicator myProgressIndicator;
  /**
   * The bundle message must accept one parameter, which receives the base name of the folder being
   * entered.
   */
  private final String myMessageKey;
  private final boolean myCancellable;

  public CancellableAllFileSelector(ProgressIndicator progressIndicator,
                                    @PropertyKey(resourceBundle = "messages.WDBundle") String messageKey,
                                    boolean cancellable) {
    myProgressIndicator = progressIndicator;
    myMessageKey = messageKey;
    myCancellable = cancellable;
  }

  public boolean includeFile(FileSelectInfo fileInfo) {
    if (myCancellable) {
      myProgressIndicator.checkCanceled();
    }
    return super.includeFile(fileInfo);
  }

  public boolean traverseDescendents(FileSelectInfo fileInfo) {
    if (myCancellable) {
      myProgressIndicator.checkCanceled();
    }
    // The progress text is updated whether or not cancellation is enabled.
    myProgressIndicator.setText(WDBundle.message(myMessageKey, fileInfo.getFile().getName().getBaseName()));
    return super.traverseDescendents(fileInfo);
  }
}
