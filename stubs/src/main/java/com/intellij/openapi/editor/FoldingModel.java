// Stand-in for the IDE host: an editor's fold regions.
package com.intellij.openapi.editor;

public interface FoldingModel {
  FoldRegion addFoldRegion(int startOffset, int endOffset, String placeholderText);

  void removeFoldRegion(FoldRegion region);

  void runBatchFoldingOperation(Runnable operation);
}
