/*
 * A named example preset with a required template and an optional prefix, delimiter and postfix
 * that default to empty.
 */
package com.jetbrains.test.ide.datagen.generators.custom.examples

import org.jetbrains.annotations.NonNls

class MultipleGeneratorExample(@NonNls override val name: String, val prefix: String = "", val delimiter: String = "",
                               val postfix: String = "", val template: String) : GeneratorExample()
