/*
 * A named example preset that carries a fixed list of words.
 */
package com.jetbrains.test.ide.datagen.generators.custom.examples

import org.jetbrains.annotations.NonNls

class DictionaryGeneratorExample(@NonNls override val name: String, val words: List<String>) : GeneratorExample()
