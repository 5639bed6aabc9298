package com.jetbrains.python.debugger.pydev.tables

import com.jetbrains.python.debugger.PyDebugValue
import com.jetbrains.python.debugger.PyFrameAccessor

/**
 * Shows the full value of a numeric container (a DataFrame, Series or array) of a debugger or
 * console frame in place of the default popup.
 */
interface PyNumericContainerPopupCustomizer {
  fun showFullValuePopup(frameAccessor: PyFrameAccessor, debugValue: PyDebugValue)
}
