/*
 * Creates in-memory Velocity files named generatorTemplateFileName with the given text, so the
 * variable provider treats them as generator templates.
 */
package com.jetbrains.test.ide.datagen.velocity

import com.intellij.testFramework.LightVirtualFile
import com.intellij.velocity.psi.files.VtlFileType
import com.jetbrains.test.ide.datagen.CustomGeneratorEditorFileProvider

class VelocityCustomGeneratorEditorFileProvider : CustomGeneratorEditorFileProvider {
  override fun createFile(text: String) = LightVirtualFile(generatorTemplateFileName, VtlFileType.INSTANCE, text)
}
