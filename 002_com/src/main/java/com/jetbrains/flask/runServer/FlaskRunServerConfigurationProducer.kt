/*
 * Builds a Flask server run configuration from the element a run action was invoked on, and tells
 * whether an existing configuration matches that context. setupConfigurationFromContext gates on
 * the module having Flask enabled and the containing Python file defining Flask apps. It then
 * fills module and SDK settings and leaves target selection to flaskOptions.configureTarget.
 * isConfigurationFromContext reruns that setup on a fresh template and compares the two option
 * sets.
 */
package com.jetbrains.flask.runServer

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.LazyRunConfigurationProducer
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.extensions.sdk
import com.jetbrains.flask.configuration.getFlaskConfiguration
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.types.TypeEvalContext

private class FlaskRunServerConfigurationProducer : LazyRunConfigurationProducer<FlaskRunServerConfiguration>() {
  override fun getConfigurationFactory(): FlaskRunServerConfigurationType = ConfigurationTypeUtil.findConfigurationType(FlaskRunServerConfigurationType::class.java)

  override fun setupConfigurationFromContext(configuration: FlaskRunServerConfiguration, context: ConfigurationContext?, sourceElement: Ref<PsiElement>?): Boolean {
    // Each failed precondition ends in false: no module, Flask not enabled, no source element, a
    // non-Python file, no apps, or configureTarget refusing.
    return context?.module?.let { module ->
      if (!getFlaskConfiguration(module).isFlaskEnabled(false)) return false
      sourceElement?.get()?.let { element ->
        val file = element.containingFile as? PyFile ?: return false
        val typeEvalContext = TypeEvalContext.userInitiated(context.project, file)
        val apps = file.getFlaskApps(typeEvalContext, module.sdk)
        if (apps.isEmpty()) return false

        configuration.flaskOptions.module = module.name
        configuration.module = module
        configuration.isUseModuleSdk = true

        // With no SDK, or no detected version, the target is configured as for V_0_12.
        val version = module.sdk?.getFlaskVersion() ?: FlaskVersion.V_0_12
        // Takes the first app whose element contains the clicked element, counting the element
        // itself, so it is null when the caret lies outside every app.
        val selectedApp = apps.firstOrNull { app -> PsiTreeUtil.isAncestor(app.element, element, false) }
        if (!configuration.flaskOptions.configureTarget(version, file, apps.any { it.autoDetectable }, selectedApp)) {
          return false
        }
        configuration.setGeneratedName()
        true
      } ?: false
    } ?: false
  }

  override fun isConfigurationFromContext(configuration: FlaskRunServerConfiguration, context: ConfigurationContext): Boolean {
    val type = ConfigurationTypeUtil.findConfigurationType(FlaskRunServerConfigurationType::class.java)
    val fromContext = type.createTemplateConfiguration(context.project)
    // Only flaskOptions are compared, so configurations differing just in interpreter or common
    // Python settings still match.
    if (!setupConfigurationFromContext(fromContext, context, Ref.create<PsiElement>(context.psiLocation))) {
      return false
    }
    return fromContext.flaskOptions == configuration.flaskOptions
  }
}
