package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.vfs.LargeFileWriteRequestor
import com.intellij.openapi.vfs.SafeWriteRequestor

// Just a marker object used to allow writing large notebooks
object JupyterLargeFileWriteRequestor : LargeFileWriteRequestor, SafeWriteRequestor
