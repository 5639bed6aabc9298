/*
 * Asks for confirmation before a notebook upload: a logo sits beside a vertical column holding a
 * bold title with the shortened file name, a description and a checkbox tied to a plugin setting.
 * The init block sets the title, turns off resizing and renames the OK button to the upload text
 * before calling init(). DialogWrapper then builds the content through createCenterPanel.
 */
package com.jetbrains.intellij.datalore.forms

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBLabel
import com.intellij.ui.layout.panel
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.config.PluginConfig
import com.jetbrains.intellij.datalore.util.DATALORE_LOGO
import com.jetbrains.intellij.datalore.util.trimInMiddle
import javax.swing.JComponent

class PublishingUploadDialog(myProject: Project, private val myNotebook: VirtualFile) :
        DialogWrapper(myProject, false) {

    override fun createCenterPanel(): JComponent? {
        val dataloreLogo = JBLabel(DATALORE_LOGO)
        return panel {
            row {
                cell {
                    dataloreLogo()
                }
                // Vertical flow stacks the title, description and checkbox under each other to the
                // right of the logo.
                cell(isVerticalFlow = true) {
                    label(DataloreBundle.message("datalore.publishing.upload.text.title",
                                                 myNotebook.trimInMiddle()), bold = true)
                    label(DataloreBundle.message("datalore.publishing.upload.text.description"))
                    // The property reference binds the box to the showUploadDialog setting on the
                    // PluginConfig instance, so it reads and writes that setting directly.
                    checkBox(DataloreBundle.message("datalore.publishing.upload.show_dialog.text"),
                             PluginConfig.getInstance()::showUploadDialog)
                }
            }
        }
    }

    init {
        title = DataloreBundle.message("datalore.publishing.upload.title")
        isResizable = false
        setOKButtonText(DataloreBundle.message("datalore.publishing.upload.button.upload"))
        init()
    }
}
