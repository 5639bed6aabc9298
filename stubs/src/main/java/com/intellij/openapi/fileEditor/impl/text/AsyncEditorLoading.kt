// Stand-in for the IDE host: runs code once a text editor has loaded its text.
@file:JvmName("AsyncEditorLoadingKt")
package com.intellij.openapi.fileEditor.impl.text

import com.intellij.openapi.fileEditor.TextEditor

/** An editor here holds its text as soon as it is made, so [task] runs at once. */
fun performWhenLoaded(editor: TextEditor, task: () -> Unit) {
  task()
}
