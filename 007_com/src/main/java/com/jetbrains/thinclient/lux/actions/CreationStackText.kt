package com.jetbrains.thinclient.lux.actions

import com.jetbrains.thinclient.lux.holders.LuxFrontendComponentHolder

/**
 * Returns the creation stack of the selected component.
 * It is used to show the creation stack of the selected component in the dialog.
 */
object CreationStackText : (LuxFrontendComponentHolder?) -> String {
  override fun invoke(it: LuxFrontendComponentHolder?): String {
    return if (it == null) {
      ""
    } else {
      it.creationStack ?: ""
    }
  }
}
