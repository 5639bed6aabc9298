/*
 * Registers the Flask server run configuration type, whose templates are
 * FlaskRunServerConfiguration instances and whose stored options class is FlaskRunServerOptions;
 * the icon is only resolved when first requested.
 */
package com.jetbrains.flask.runServer

import com.intellij.execution.configurations.SimpleConfigurationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import icons.PythonUltimateIcons

class FlaskRunServerConfigurationType :
  SimpleConfigurationType("Python.FlaskServer", "Flask server", "'flask run' server",
                          NotNullLazyValue.createValue { PythonUltimateIcons.Flask.Flask_logo!! }) {
  override fun createTemplateConfiguration(project: Project): FlaskRunServerConfiguration = FlaskRunServerConfiguration(project, this)

  override fun getOptionsClass(): Class<FlaskRunServerOptions> = FlaskRunServerOptions::class.java
}
