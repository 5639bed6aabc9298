package com.jetbrains.intellij.datalore.services

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.models.notebooks.DataloreWorkbookSheet

/**
 * Makes workbook sheets of notebooks.
 */
class IPythonService {

  /**
   * A sheet of the notebook's text, or null when there is no notebook or it cannot be read.
   */
  fun generateSheet(notebook: VirtualFile?): DataloreWorkbookSheet? {
    if (notebook == null) return null
    return try {
      DataloreWorkbookSheet(notebook.nameWithoutExtension, String(notebook.contentsToByteArray(), notebook.charset))
    }
    catch (e: java.io.IOException) {
      null
    }
  }

  /**
   * The sheet of a workbook made with no notebook chosen: an empty notebook.
   */
  fun generateDefaultSheet(): DataloreWorkbookSheet = DataloreWorkbookSheet(DEFAULT_SHEET_NAME, EMPTY_NOTEBOOK)

  companion object {
    private const val DEFAULT_SHEET_NAME = "Sheet"
    private const val EMPTY_NOTEBOOK = """{"cells": [], "metadata": {}, "nbformat": 4, "nbformat_minor": 4}"""

    @JvmStatic
    fun getInstance(): IPythonService = ApplicationManager.getApplication().getService(IPythonService::class.java)
  }
}
