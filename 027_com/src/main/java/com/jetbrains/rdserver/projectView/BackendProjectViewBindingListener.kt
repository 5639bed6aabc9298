/*
 * Declares an application-level message bus topic announcing that a backend project view pane
 * binding's model selection moved to a tree node.
 */
package com.jetbrains.rdserver.projectView

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.util.messages.Topic

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
@ApiStatus.Internal
interface BackendProjectViewBindingListener {
  fun onModelSelectionChanged(binding: BackendProjectViewPaneBinding, node: AbstractTreeNode<*>): Unit

  companion object {
    /**
     * Broadcast direction NONE keeps messages on this bus, and true requests immediate delivery.
     */
    @Topic.AppLevel
    val TOPIC: Topic<BackendProjectViewBindingListener> =
      Topic(BackendProjectViewBindingListener::class.java, Topic.BroadcastDirection.NONE, true)
  }
}
