/*
 * Per-file migration decision: keep it, drop it, or reopen it with the file to open, its
 * composite's coroutine scope and a mutable tab that starts null.
 */
package com.jetbrains.thinclient.fileEditors

import com.intellij.openapi.fileEditor.impl.FileToOpen
import com.intellij.openapi.fileEditor.impl.TabToOpenOnStartup
import kotlinx.coroutines.CoroutineScope

internal sealed interface PreparedFile {
  object Keep : PreparedFile

  object Drop : PreparedFile

  class Reopen(val fileToOpen: FileToOpen, val compositeCoroutineScope: CoroutineScope): PreparedFile {
    var tabToOpen: TabToOpenOnStartup? = null
  }
}
