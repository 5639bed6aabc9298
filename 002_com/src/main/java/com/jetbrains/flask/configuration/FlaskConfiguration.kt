/*
 * Holds a module's Flask on/off choice as a persisted component whose nullable flag means unset;
 * getState hands out the instance itself and loadState copies loaded values into it.
 */
package com.jetbrains.flask.configuration

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.module.Module
import com.intellij.openapi.components.State
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "Flask")
data class FlaskConfiguration(
  var enabled: Boolean? = null) : PersistentStateComponent<FlaskConfiguration> {

  override fun getState() = this
  override fun loadState(state: FlaskConfiguration) {
    XmlSerializerUtil.copyBean(state, this)
  }

  /**
   * A null flag means no choice was stored, so the caller's default applies.
   */
  fun isFlaskEnabled(defaultValue: Boolean) = enabled ?: defaultValue
}

/**
 * The module's Flask state (a module service, stored with the module).
 */
fun getFlaskConfiguration(module: Module): FlaskConfiguration = module.getService(FlaskConfiguration::class.java)
