/*
 * Offers six text generators, each drawing from one of the dictionaries of the
 * TestDataDictionaries service. The full name joins a first name and a surname with a space.
 */
package com.jetbrains.test.ide.datagen.generators.text

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.jetbrains.test.ide.datagen.DatagenBundle
import com.jetbrains.test.ide.datagen.dictionary.TestDataDictionaries
import com.jetbrains.test.ide.datagen.generators.TestDataGeneratorActionGroup

/**
 * Values drawn from the plug-in's dictionaries.
 */
internal class TextDataGeneratorActionGroup : TestDataGeneratorActionGroup() {
  override val name: String = DatagenBundle.message("test.data.group.text")

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    // The dictionary service is looked up on each getChildren call, and every generator lambda
    // keeps that reference.
    val dictionaries = service<TestDataDictionaries>()
    // fullName draws its first name and surname independently on each call, so any pairing of the
    // two can occur.
    return arrayOf(
      generator(DatagenBundle.message("test.data.generator.first.name"), "firstName") { dictionaries.names.any },
      generator(DatagenBundle.message("test.data.generator.last.name"), "lastName") { dictionaries.surnames.any },
      generator(DatagenBundle.message("test.data.generator.full.name"), "fullName") { "${dictionaries.names.any} ${dictionaries.surnames.any}" },
      generator(DatagenBundle.message("test.data.generator.city"), "city") { dictionaries.cities.any },
      generator(DatagenBundle.message("test.data.generator.country"), "country") { dictionaries.countries.any },
      generator(DatagenBundle.message("test.data.generator.word"), "word") { dictionaries.words.any },
    )
  }
}
