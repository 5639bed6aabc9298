/*
 * A singleton file type that marks the onboarding page as a read-only text note with no extension.
 * It is found by the name it returns, which must match the shared constant.
 */
package com.jetbrains.test.ide.onboarding.activity

import com.intellij.icons.AllIcons
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

object OnboardingPageVirtualFile : FileType {
    override fun getName(): String = ONBOARDING_PAGE_VIRTUAL_FILE_TYPE_NAME

    override fun getDescription(): String = ""

    override fun getDisplayName(): String = name

    override fun getDefaultExtension(): String = ""

    override fun getIcon(): Icon = AllIcons.General.Note

    override fun isBinary(): Boolean = false

    override fun isReadOnly(): Boolean = true

    override fun getCharset(file: VirtualFile, content: ByteArray?): String? = null
}
