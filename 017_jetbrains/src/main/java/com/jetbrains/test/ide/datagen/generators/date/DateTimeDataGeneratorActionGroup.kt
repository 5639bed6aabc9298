/*
 * Builds one child action for each fixed date or time pattern by passing a lowercased label, an id
 * and a producer lambda to generator. Each producer call picks a random moment and renders it with
 * the pattern's original casing.
 */
package com.jetbrains.test.ide.datagen.generators.date

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.test.ide.datagen.DatagenBundle
import com.jetbrains.test.ide.datagen.generators.TestDataGeneratorActionGroup
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ThreadLocalRandom

class DateTimeDataGeneratorActionGroup : TestDataGeneratorActionGroup() {
  override val name: String = DatagenBundle.message("test.data.group.date.time")

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    // There are fifteen patterns, and index i gives the id date(i+1), so dd.MM is date1 and
    // HH:mm:ss is date15.
    val formats =
        arrayOf("dd.MM", "dd MMM", "dd.MM.yyyy", "dd/MM/yyyy", "dd MM YYYY", "dd MMM YYYY", "MM.dd", "MMM dd", "MM.dd.yyyy",
                "MM/dd/yyyy", "MM dd YYYY", "MMM dd YYYY", "yyyy-MM-dd", "HH:mm", "HH:mm:ss")

    // nextLong(bound) draws from 0 up to but not including the current time in milliseconds, and
    // it draws again on every producer call.
    return formats.mapIndexed { i, format -> generator(format.lowerCaseFormat(), "date${i + 1}") {
      // random moment between the epoch and now
      ThreadLocalRandom.current().nextLong(System.currentTimeMillis()).toDate(format)
    } }.toTypedArray()
  }

  /**
   * For example, "dd MMM yyyy" becomes "dd mmm yyyy".
   */
  @NlsSafe
  private fun String.lowerCaseFormat(): String = toLowerCase(Locale.getDefault())

  /**
   * English is fixed, so MMM gives names such as Jan whatever the default locale is.
   */
  private fun Long.toDate(format: String): String = SimpleDateFormat(format, Locale.ENGLISH).format(Date(this))
}
