/*
 * Clipboard payload that carries a list of TestCase in two flavors. The JVM-local flavor returns
 * the list object itself, and the string flavor gives the cases' titles as plain text.
 */
package com.jetbrains.test.ide.tms.view.copypaste

import com.intellij.ide.dnd.FileCopyPasteUtil
import com.jetbrains.tests.specification.TestCase
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException

class TestCasesTransferable(private val testCases: List<TestCase>) : Transferable {
  companion object {
    /**
     * This single shared flavor instance is what TestCasePasteProvider uses to ask for the list
     * back.
     */
    val testCasesFlavor: DataFlavor = FileCopyPasteUtil.createJvmDataFlavor(TestCasesTransferable::class.java)
  }

  override fun getTransferDataFlavors(): Array<DataFlavor> {
    return arrayOf(testCasesFlavor, DataFlavor.stringFlavor)
  }

  override fun isDataFlavorSupported(flavor: DataFlavor?): Boolean {
    return getTransferDataFlavors().contains(flavor)
  }

  /**
   * Any flavor other than the two advertised ones throws UnsupportedFlavorException.
   */
  override fun getTransferData(flavor: DataFlavor): Any {
    return when (flavor) {
      testCasesFlavor -> testCases
      DataFlavor.stringFlavor -> getTitles(testCases)
      else -> throw UnsupportedFlavorException(flavor)
    }
  }

  /**
   * Titles are joined by newlines, so cases titled A and B give "A\nB".
   */
  private fun getTitles(testCases: List<TestCase>) = testCases.joinToString("\n") { it.title }
}
