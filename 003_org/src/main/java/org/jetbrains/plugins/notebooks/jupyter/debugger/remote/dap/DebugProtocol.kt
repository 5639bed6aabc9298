package org.jetbrains.plugins.notebooks.jupyter.debugger.remote.dap

import java.util.Locale

/**
 * Default locale as lowercase language and country joined by an underscore (e.g. en_us).
 */
internal fun getLocale(): String {
  val locale = Locale.getDefault()
  // An empty country still leaves a trailing underscore, e.g. "en_".
  return "${locale.language}_${locale.country}".lowercase()
}
