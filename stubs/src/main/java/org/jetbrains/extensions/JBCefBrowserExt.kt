// Stand-in for the IDE host: the embedded browser's background in the editor's colour.
package org.jetbrains.extensions

import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.ui.jcef.JBCefBrowser

fun JBCefBrowser.setBackgroundToEditorColor() {
  component.background = EditorColorsManager.getInstance().globalScheme.defaultBackground
}
