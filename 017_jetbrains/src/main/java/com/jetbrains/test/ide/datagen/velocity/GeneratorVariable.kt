/*
 * Exposes a test data generator as a String-typed Velocity light variable named after the
 * generator's velocity variable name.
 */
package com.jetbrains.test.ide.datagen.velocity

import com.intellij.velocity.psi.VtlLightVariable
import com.intellij.velocity.psi.files.VtlFile
import com.jetbrains.test.ide.datagen.generators.TestDataGeneratorAction

class GeneratorVariable(
  val generator: TestDataGeneratorAction,
  override val parent: VtlFile
) : VtlLightVariable(generator.velocityVariableName, parent, "String") {
  /**
   * Equality ignores the generator object and compares only its name and the parent file.
   */
  override fun equals(other: Any?) =
    (other is GeneratorVariable) &&
    (this.generator.velocityVariableName == other.generator.velocityVariableName) &&
    (this.parent == other.parent)

  /**
   * Mixes the same two values with factor 31, keeping it consistent with equals.
   */
  override fun hashCode() = this.generator.velocityVariableName.hashCode() * 31 + this.parent.hashCode()
}
