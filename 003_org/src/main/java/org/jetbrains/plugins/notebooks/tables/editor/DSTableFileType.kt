/*
 * File type for table tabs: text rather than binary, with the data-tables icon and no description
 * or default extension.
 */
package org.jetbrains.plugins.notebooks.tables.editor

import com.intellij.icons.AllIcons
import com.intellij.openapi.fileTypes.FileType
import javax.swing.Icon

object DSTableFileType : FileType {
  override fun getName(): String = "DSTable"

  override fun getDescription(): String = ""

  override fun getDefaultExtension(): String = ""

  override fun getIcon(): Icon = AllIcons.Nodes.DataTables

  override fun isBinary(): Boolean = false
}
