/*
 * Decides whether editor composites show a loading skeleton. The answer comes only from the
 * frontend.editor.skeleton.enabled registry key, which defaults to true, and the given composite
 * is ignored.
 */
package com.jetbrains.thinclient.editors

import com.intellij.openapi.fileEditor.FileEditorComposite
import com.intellij.openapi.fileEditor.impl.EditorSkeletonPolicy
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.ThreeState

class ThinClientEditorSkeletonPolicy : EditorSkeletonPolicy {
  override fun shouldShowSkeleton(fileEditorComposite: FileEditorComposite): ThreeState {
    val isEnabled = Registry.`is`("frontend.editor.skeleton.enabled", true)
    return ThreeState.fromBoolean(isEnabled)
  }
}
