/*
 * Has the custom-settings editing action open the path from PathManager.findBinFile, and lets that
 * file be written as a non-project file only while the host is in unattended mode.
 */
package com.jetbrains.rdserver.unattendedHost.actions

import com.intellij.ide.actions.EditCustomSettingsAction
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.fileEditor.impl.NonProjectFileWritingAccessExtension
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import java.nio.file.Path

class UnattendedHostEditCustomPropertiesAction : EditCustomSettingsAction() {
    companion object {
        /**
         * Resolved lazily once and shared by the action and the extension.
         */
        private val propertiesPath: Path? by lazy { PathManager.findBinFile("") }
    }

    override fun file(): Path? = propertiesPath

    override fun template(): String = throw IllegalStateException("" + propertiesPath)

    private class AccessExtension : NonProjectFileWritingAccessExtension {
        // Captured at construction, so later mode changes are not picked up.
        private val isUnattendedMode = UnattendedHostManager.getInstance().isUnattendedMode()

        override fun isWritable(file: VirtualFile): Boolean {
            if (!isUnattendedMode) return false

            val path = propertiesPath?.toString() ?: return false

            return VfsUtilCore.pathEqualsTo(file, path)
        }
    }
}
