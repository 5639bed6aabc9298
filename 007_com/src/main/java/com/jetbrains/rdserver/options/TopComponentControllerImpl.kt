/*
 * Implements the top-component controller by forwarding each call to a
 * TopComponentControllerModel. The left component is set as a model property, while progress and
 * project visibility are fired as signals.
 */
package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.util.createDirectTransferComponent

import java.awt.Component

import javax.swing.JComponent

class TopComponentControllerImpl(private val configurableModelLifetime: Lifetime,
                                 private val host: BackendRemoteSettingsHost,
                                 private val topComponentControllerModel: TopComponentControllerModel) :
  Configurable.TopComponentController {
  override fun setLeftComponent(component: Component?) {
    // Components that are not a JComponent, including null, are ignored and leave the previously
    // set left component unchanged.
    if (component is JComponent) {
      // The transferred component is bound to the configurable model's lifetime.
      topComponentControllerModel.topLeftComponent.set(
        createDirectTransferComponent(configurableModelLifetime, host.session, component))
    }
  }

  override fun showProgress(start: Boolean) {
    topComponentControllerModel.showProgress.fire(start)
  }

  override fun showProject(hasProject: Boolean) {
    topComponentControllerModel.showProject.fire(hasProject)
  }
}
