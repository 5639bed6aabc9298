/*
 * The base for named example presets; toString returns the name, so lists display it.
 */
package com.jetbrains.test.ide.datagen.generators.custom.examples

abstract class GeneratorExample {
  abstract val name: String

  override fun toString(): String = name
}
