// Stand-in for the IDE host: the component factory functions of the UI DSL.
@file:JvmName("ComponentsKt")

package com.intellij.ui.components

import javax.swing.JEditorPane

/** A read-only pane showing HTML. */
fun htmlComponent(text: String = ""): JEditorPane = JEditorPane("text/html", text).apply { isEditable = false }

/** The same pane; an HTML pane wraps its lines already. */
fun htmlComponent(text: String, lineWrap: Boolean): JEditorPane = htmlComponent(text)
