/*
 * Wraps a table component in a non-lockable tab Content that is marked to be disposed when
 * removed. The given Disposable is registered under it, so disposing the content also disposes the
 * table.
 */
@file:JvmName("DSTableContentManagerKt")

package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import javax.swing.JComponent

fun createContent(title: @NlsContexts.TabTitle String, panel: JComponent, disposable: Disposable): Content {
  val content = ContentFactory.getInstance().createContent(panel, title, false)
  content.isShouldDisposeContent = true
  Disposer.register(content, disposable)
  return content
}
