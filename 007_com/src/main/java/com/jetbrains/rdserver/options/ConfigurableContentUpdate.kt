/*
 * Publishes the current settings component into each ConfigurableComponent model it receives. The
 * component is transferred over the host session under a lifetime nested in the configurable
 * model's lifetime. That nested lifetime is kept in a shared holder so that a later null model can
 * end it.
 */
package com.jetbrains.rdserver.options

import com.jetbrains.codeWithMe.model.BeControlConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableComponent
import com.jetbrains.codeWithMe.model.EmptyConfigurableComponentContent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.lux.util.createDirectTransferComponent

import javax.swing.JComponent
import javax.swing.JPanel

import kotlin.jvm.internal.Ref

private class ConfigurableContentUpdate(private val contentLifetime: Ref.ObjectRef<LifetimeDefinition?>,
                                        private val configurableModelLifetime: Lifetime,
                                        private val configurableComponent: Ref.ObjectRef<JComponent?>,
                                        private val host: BackendRemoteSettingsHost,
                                        private val dataContextPanel: JPanel) : (ConfigurableComponent?) -> Unit {
  override fun invoke(contentComponentModel: ConfigurableComponent?) {
    // When the model goes away, the lifetime of the previously sent content ends with it
    contentComponentModel ?: contentLifetime.element?.terminate()
    // A null model leaves null in the holder. A non-null model stores a fresh nested lifetime, so
    // ending the configurable model's lifetime also ends this content.
    contentLifetime.element = contentComponentModel?.let { contentComponentModel ->
      val subLifetime = configurableModelLifetime.createNested()
      // If the component holder is still empty, the model receives
      // EmptyConfigurableComponentContent instead of a transferred control.
      contentComponentModel.content.set(configurableComponent.element?.let {
        BeControlConfigurableComponentContent(
          createDirectTransferComponent(subLifetime, host.session, it, null, dataContextPanel))
      } ?: EmptyConfigurableComponentContent())
      subLifetime
    }
  }
}
