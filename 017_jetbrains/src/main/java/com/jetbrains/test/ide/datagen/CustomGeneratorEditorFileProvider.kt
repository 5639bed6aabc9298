package com.jetbrains.test.ide.datagen

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.testFramework.LightVirtualFile

interface CustomGeneratorEditorFileProvider {

    /**
     * Returns a new file that will be opened in the editor as a custom test data generator template.
     *
     * @param [text] Template text that will be set in a generated file
     */
    fun createFile(text: String): LightVirtualFile

    companion object {

        private val EP_NAME: ExtensionPointName<CustomGeneratorEditorFileProvider> =
            ExtensionPointName.create("com.intellij.datagen.customGeneratorEditorProvider")

        /**
         * Only the first registered extension is asked. With none registered, a plain-text file
         * named generator-template.vtl holding the text is returned instead.
         */
        fun createFile(text: String): LightVirtualFile {
            val fileProviders = EP_NAME.extensionList

            fileProviders.firstOrNull()?.let { provider ->
                provider.createFile(text)?.let { return it }
            }

            // if no file providers were set up, just create plain dummy file type
            return LightVirtualFile("generator-template.vtl", PlainTextFileType.INSTANCE, text)
        }
    }
}
