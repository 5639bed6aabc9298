/*
 * Offers three number generators: any int, a non-negative int, and a decimal with two places.
 */
package com.jetbrains.test.ide.datagen.generators.number

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.test.ide.datagen.DatagenBundle
import com.jetbrains.test.ide.datagen.generators.TestDataGeneratorActionGroup
import java.util.Locale
import java.util.concurrent.ThreadLocalRandom

internal class NumberDataGeneratorActionGroup : TestDataGeneratorActionGroup() {
  override val name: String = DatagenBundle.message("test.data.group.number")

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = arrayOf(
    generator(DatagenBundle.message("test.data.generator.integer"), "integer") {
      ThreadLocalRandom.current().nextInt().toString()
    },
    generator(DatagenBundle.message("test.data.generator.positive.integer"), "positiveInteger") {
      // The bounds run from 0 inclusive to Int.MAX_VALUE exclusive, so the largest int is never
      // produced.
      ThreadLocalRandom.current().nextInt(0, Int.MAX_VALUE).toString()
    },
    generator(DatagenBundle.message("test.data.generator.decimal"), "decimal") {
      // The ENGLISH locale keeps the decimal point a dot; values are drawn from [-1,000,000,
      // 1,000,000), so -12.3456 prints as -12.35.
      String.format(Locale.ENGLISH, "%.2f", ThreadLocalRandom.current().nextDouble(-1_000_000.0, 1_000_000.0))
    },
  )
}
