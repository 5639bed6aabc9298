// Stand-in for the IDE host: an editor's fold regions, with their listeners.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.FoldingModel;

import java.util.List;

public interface FoldingModelEx extends FoldingModel {
  void addListener(FoldingListener listener, Disposable parentDisposable);

  List<FoldRegion> getRegionsOverlappingWith(int startOffset, int endOffset);
}
