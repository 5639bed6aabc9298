/*
 * Pairs a logical editor position with the scroll type to use when scrolling to it.
 */
package com.jetbrains.rdserver.editors

import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ScrollType

data class ScrollRequest(val targetPosition: LogicalPosition, val type: ScrollType)
