/*
 * Choices for which elements a connection's view includes: all, only those referenced from code,
 * or only those not referenced; each has a localized description, and ALL is the default.
 */
package com.jetbrains.test.ide.tms.settings

import com.jetbrains.test.ide.TmsBundle
import org.jetbrains.annotations.Nls

enum class IncludeFilterValue(@Nls val description: String) {
  ALL(TmsBundle.message("tms.settings.view.include.filter.all")),
  ONLY_REFERENCED_FROM_CODE(TmsBundle.message("tms.settings.view.include.filter.referenced")),
  ONLY_NON_REFERENCED_FROM_CODE(TmsBundle.message("tms.settings.view.include.filter.non.referenced"));

  companion object {
    val defaultValue = ALL
  }
}
