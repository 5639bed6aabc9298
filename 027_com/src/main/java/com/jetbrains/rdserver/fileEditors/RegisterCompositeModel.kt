/*
 * Returns the received file unchanged, doing nothing else.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.vfs.VirtualFile

internal suspend fun registerCompositeModel(file: VirtualFile): VirtualFile = file
