/*
 * Supplies a single Kotlin-object factory for the Flask run-server configuration type, pairing the
 * template configurations it creates with FlaskRunServerOptions as their options class.
 */
package com.jetbrains.flask.runServer

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.openapi.project.Project

object FlaskRunServerConfigurationFactory : ConfigurationFactory(ConfigurationTypeUtil.findConfigurationType(FlaskRunServerConfigurationType::class.java)) {

  override fun getOptionsClass(): Class<FlaskRunServerOptions> {
    return FlaskRunServerOptions::class.java
  }

  /**
   * Passing this factory ties each template configuration back to this factory and its options
   * class.
   */
  override fun createTemplateConfiguration(project: Project): FlaskRunServerConfiguration {
    return FlaskRunServerConfiguration(project, this)
  }

}
