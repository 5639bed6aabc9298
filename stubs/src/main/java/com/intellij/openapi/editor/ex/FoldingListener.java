// Stand-in for the IDE host: told of an editor's fold region changes.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.FoldRegion;

public interface FoldingListener {
  default void onFoldRegionStateChange(FoldRegion region) {
  }

  default void beforeFoldRegionRemoved(FoldRegion region) {
  }

  default void onFoldProcessingEnd() {
  }
}
