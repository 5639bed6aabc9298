/*
 * Declares the index variable bound to one file; as a data class it compares by that file.
 */
package com.jetbrains.test.ide.datagen.velocity

import com.intellij.velocity.psi.VtlLightVariable
import com.intellij.velocity.psi.files.VtlFile

data class IndexVariable(val file: VtlFile) : VtlLightVariable("index", file, "index") {
}
