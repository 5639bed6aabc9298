/*
 * Supplies global Velocity variables to templates. Only the file named generatorTemplateFileName
 * gets any: one per generator with a nonempty velocity name, plus the index variable.
 */
package com.jetbrains.test.ide.datagen.velocity

import com.intellij.openapi.components.service
import com.intellij.velocity.VtlGlobalVariableProvider
import com.intellij.velocity.psi.VtlVariable
import com.intellij.velocity.psi.files.VtlFile
import com.jetbrains.test.ide.datagen.generators.TestDataGeneratorProvider

class GeneratorVariableProvider : VtlGlobalVariableProvider() {
  // Only the generator template gets one variable per named generator plus the index variable
  override fun getGlobalVariables(file: VtlFile): Collection<VtlVariable> =
    if (file.name == generatorTemplateFileName) {
      // Drops unnamed generators, appends the index variable last and returns a read-only copy.
      file.project.service<TestDataGeneratorProvider>()
        .generators
        .filter { it.velocityVariableName.isNotEmpty() }
        .map { GeneratorVariable(it, file) }
        .toMutableList<VtlVariable>()
        .apply { add(IndexVariable(file)) }
        .toList()
    } else {
      // Any other file name gets an empty set.
      setOf()
    }
}
