/*
 * A named example preset that carries a regular expression as a string.
 */
package com.jetbrains.test.ide.datagen.generators.custom.examples

import org.jetbrains.annotations.NonNls

class RegexGeneratorExample(@NonNls override val name: String, val regex: String) : GeneratorExample()
