/*
 * Offers email, URL and IPv4 generators. The email and URL are pieced together from dictionary
 * entries and lowercased, and each IPv4 octet is drawn on its own.
 */
package com.jetbrains.test.ide.datagen.generators.text

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.jetbrains.test.ide.datagen.DatagenBundle
import com.jetbrains.test.ide.datagen.dictionary.TestDataDictionaries
import com.jetbrains.test.ide.datagen.generators.TestDataGeneratorActionGroup
import java.util.Locale
import java.util.concurrent.ThreadLocalRandom

internal class InternetDataGeneratorActionGroup : TestDataGeneratorActionGroup() {
  override val name: String = DatagenBundle.message("test.data.group.internet")

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    // The dictionaries are fetched once per getChildren call and captured by the generator
    // lambdas.
    val dictionaries = service<TestDataDictionaries>()
    return arrayOf(
      generator(DatagenBundle.message("test.data.generator.email"), "email") {
        "${dictionaries.names.any}.${dictionaries.surnames.any}@${dictionaries.words.any}.com".lowercase(Locale.ENGLISH)
      },
      generator(DatagenBundle.message("test.data.generator.url"), "url") {
        "https://www.${dictionaries.words.any}.com/".lowercase(Locale.ENGLISH)
      },
      generator(DatagenBundle.message("test.data.generator.ipv4"), "ipv4") {
        (1..4).joinToString(".") { ThreadLocalRandom.current().nextInt(0, 256).toString() }
      },
    )
  }
}
