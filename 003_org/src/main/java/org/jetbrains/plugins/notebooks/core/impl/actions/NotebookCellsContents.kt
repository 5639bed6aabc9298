package org.jetbrains.plugins.notebooks.core.impl.actions

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException

/**
 * The text of cells taken from a notebook (copied or cut), markers included, as it is inserted again. On the clipboard it is these
 * cells for a notebook, and its text for any other reader.
 */
class NotebookCellsContents(val rawText: String) : Transferable {
  override fun getTransferDataFlavors(): Array<DataFlavor> = arrayOf(FLAVOR, DataFlavor.stringFlavor)

  override fun isDataFlavorSupported(flavor: DataFlavor): Boolean = flavor == FLAVOR || flavor == DataFlavor.stringFlavor

  override fun getTransferData(flavor: DataFlavor): Any = when (flavor) {
    FLAVOR -> this
    DataFlavor.stringFlavor -> rawText
    else -> throw UnsupportedFlavorException(flavor)
  }

  companion object {
    @JvmField
    val FLAVOR = DataFlavor(NotebookCellsContents::class.java, "Notebook cells")
  }
}
