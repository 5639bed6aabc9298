/*
 * Declares the React Native run configuration type with its id, localized name and icon. As a
 * simple type it is its own single factory, and it makes the template configurations.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.SimpleConfigurationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import icons.JavaScriptLanguageIcons

/** The React Native run configuration type: one factory, making [ReactNativeRunConfiguration]s. */
class ReactNativeRunConfigurationType : SimpleConfigurationType("ReactNative", ReactNativeDebuggerBundle.message("react.native.config.name"),
                                                               null, NotNullLazyValue.createValue { JavaScriptLanguageIcons.Logos.Jsx_16 }) {
  // The template configuration takes the type's localized name.
  override fun createTemplateConfiguration(project: Project): RunConfiguration = ReactNativeRunConfiguration(project, this, name)

  companion object {
    // Fetches the instance the platform holds for this class instead of making a new one;
    // @JvmStatic lets Java call it on the class.
    @JvmStatic
    fun getInstance(): ReactNativeRunConfigurationType = ConfigurationTypeUtil.findConfigurationType(ReactNativeRunConfigurationType::class.java)
  }
}
