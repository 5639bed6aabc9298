/*
 * Decides whether freshly computed inlay data differs from the previous data in ways the frontend
 * must receive. Lists are compared pair by pair on tooltip, tree, hint format and disabled state.
 */
package com.jetbrains.rdserver.daemon.inlays

import com.intellij.codeInsight.hints.declarative.InlayActionData
import com.intellij.codeInsight.hints.declarative.impl.ActionWithContent
import com.intellij.codeInsight.hints.declarative.impl.InlayData
import com.intellij.codeInsight.hints.declarative.impl.util.TinyTree

/**
 * Lists of different length always need an update, and two empty lists never do; otherwise the
 * first differing pair returns true.
 */
fun needsFrontendUpdate(old: List<InlayData>, new: List<InlayData>): Boolean {
  if (old.size != new.size) return true

  for (i in old.indices) {
    if (needsFrontendUpdate(old[i], new[i])) {
      return true
    }
  }

  return false
}

private fun needsFrontendUpdate(old: InlayData, data: InlayData): Boolean {
  return old.tooltip != data.tooltip ||
         needsFrontendUpdate(old.tree, data.tree) ||
         old.hintFormat != data.hintFormat ||
         old.disabled != data.disabled
}

private fun needsFrontendUpdate(old: TinyTree<Any?>, tree: TinyTree<Any?>): Boolean {
  // Tags accepted by isCollapseStateInlayTag all match each other, so changing among them alone
  // triggers no update. Strings compare by equality and ActionWithContent compares by content
  // only. Any two InlayActionData count as equal, while other payload types never match, so they
  // always force an update.
  return !old.isSameAs(
    other = tree,
    sameKind = { b1, b2 -> if (isCollapseStateInlayTag(b1)) isCollapseStateInlayTag(b2) else b1 == b2 },
    sameData = { o1: Any?, o2: Any? ->
      when (o1) {
        null -> o2 == null
        is String -> o1 == o2
        is ActionWithContent -> o2 is ActionWithContent && o1.content == o2.content
        is InlayActionData -> o2 is InlayActionData
        else -> false
      }
    },
  )
}

private fun isCollapseStateInlayTag(b: Byte): Boolean = b == 6.toByte()
                                                        || b == 7.toByte()
                                                        || b == 8.toByte()
                                                        || b == 9.toByte()
