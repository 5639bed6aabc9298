/*
 * Declares the application-level message bus topic and callback through which code learns that a
 * backend editor was bound to a client text control.
 */
package com.jetbrains.rdserver.editors

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Editor
import com.intellij.util.messages.Topic
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.TextControlModel
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * The listener of the rd editor (text control) binding events.
 */
interface BackendEditorHostListener {
  companion object {
    /**
     * Broadcast direction NONE keeps events on the application bus, and the final true asks for
     * immediate delivery to subscribers.
     */
    @Topic.AppLevel
    val TOPIC: Topic<BackendEditorHostListener> = Topic(BackendEditorHostListener::class.java, Topic.BroadcastDirection.NONE, true)
  }

  /**
   * projectSession is nullable, so handlers must accept bindings that have no project session.
   */
  fun editorBound(
    lifetime: Lifetime,
    appSession: ClientAppSession,
    projectSession: ClientProjectSession?,
    textControlId: TextControlId,
    editorModel: TextControlModel,
    editor: Editor,
  )
}
