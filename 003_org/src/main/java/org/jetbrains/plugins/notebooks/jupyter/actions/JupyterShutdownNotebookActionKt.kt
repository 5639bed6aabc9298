/*
 * Shared helpers for the shutdown action: a logger, reading the selected files from the event, and
 * looking up a file's notebook session through the project's runtime service.
 */
@file:JvmName("JupyterShutdownNotebookActionKt")

package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.lang.invoke.MethodHandles
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession

/**
 * The lookup resolves to the file facade class named by JvmName, so log entries carry that class
 * name.
 */
internal val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())

internal fun getVirtualFiles(e: AnActionEvent): Array<VirtualFile>? =
  e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY)

internal fun getSession(project: Project, virtualFile: VirtualFile): JupyterNotebookSession? =
  JupyterRuntimeService.getInstance(project).getSession(virtualFile)
