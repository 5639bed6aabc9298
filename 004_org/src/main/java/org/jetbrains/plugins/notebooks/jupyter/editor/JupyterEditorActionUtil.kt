package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.vfs.VirtualFile

/** The file an action is performed on. */
fun AnActionEvent.getVirtualFile(): VirtualFile? = getData(CommonDataKeys.VIRTUAL_FILE)
