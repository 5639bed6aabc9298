/*
 * Shows a server-or-group combo and an "always use" checkbox, and stores the chosen target in one
 * of two places. When the box is ticked, saveState persists the combo's choice in PublishConfig
 * and cleans the temporary selection; otherwise it empties the persisted choice and copies the
 * pick into tempSelection. restoreState checks the persisted flag to decide which of those two
 * sources refills the combo and the checkbox.
 */
package com.jetbrains.plugins.webDeployment

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vcs.ui.RefreshableOnComponent
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.plugins.webDeployment.config.PublishConfig
import com.jetbrains.plugins.webDeployment.ui.WebServerCombo
import com.jetbrains.plugins.webDeployment.ui.config.ServerOrGroup

import javax.swing.JCheckBox
import javax.swing.JComponent

class UploadCommitOptions(project: Project, private val publishConfig: PublishConfig,
                          private val tempSelection: ServerOrGroup)
  : RefreshableOnComponent, Disposable {

  private val combo = WebServerCombo(true, -1, true, true)
  private val checkBox = JCheckBox(WDBundle.message("always.use.selected.server"))

  override fun getComponent(): JComponent =
    panel {
        row(WDBundle.message("upload.on.checkin.checkbox.label")) {
            cell(combo).align(AlignX.FILL)
        }
        indent {
            row {
                cell(checkBox)
            }
        }
      }

  override fun saveState() {
    when (checkBox.isSelected) {
      true -> {
        publishConfig.isPersistUploadOnCheckin = true
        publishConfig.uploadOnCheckin = combo.selected
        tempSelection.clean()
      }
      false -> {
        publishConfig.isPersistUploadOnCheckin = false
        // An empty ServerOrGroup replaces the persisted choice, so only tempSelection carries the
        // pick.
        publishConfig.uploadOnCheckin = ServerOrGroup()
        tempSelection.copy(combo.selected)
      }
    }
  }

  override fun restoreState() {
    when (publishConfig.isPersistUploadOnCheckin) {
      true -> {
        combo.resetToServerOrGroup(publishConfig.uploadOnCheckin)
        checkBox.isSelected = true
      }
      false -> {
        combo.resetToServerOrGroup(tempSelection)
        checkBox.isSelected = false
      }
    }

  }

  init {
    // Ties the combo's lifetime to this object, which is why dispose below has no body of its own.
    Disposer.register(this, combo)
    combo.setProject(project)
  }

  override fun dispose() {
  }
}
