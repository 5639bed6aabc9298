// Stand-in for the IDE host: an extension that says whether an editor shows a placeholder skeleton while it loads.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditorComposite;
import com.intellij.util.ThreeState;

public interface EditorSkeletonPolicy {
  ThreeState shouldShowSkeleton(FileEditorComposite fileEditorComposite);
}
