package com.jetbrains.intellij.datalore.models.notebooks

import kotlinx.serialization.Serializable

/**
 * One sheet of a workbook: a notebook's name and its .ipynb text.
 */
@Serializable
data class DataloreWorkbookSheet(val name: String, val content: String)
