/*
 * Base file type for TMS virtual files; the subclass's element name builds the fixed name "TMS
 * <element>" and the localized description.
 */
package com.jetbrains.test.ide.tms.vfs

import com.intellij.openapi.fileTypes.ex.FakeFileType
import com.jetbrains.test.ide.TmsBundle

abstract class TmsVirtualFileType(private val elementName: String) : FakeFileType() {
    final override fun getName(): String = "TMS $elementName"

    /**
     * Defaults to the name but, unlike name and description, subclasses may override it.
     */
    override fun getDisplayName() = name

    final override fun getDescription(): String = TmsBundle.message("label.file.type", elementName)
}
