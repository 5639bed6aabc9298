// Stand-in for the IDE host: the content of a declarative inlay hint (its tree, tooltip, format and state).
package com.intellij.codeInsight.hints.declarative.impl

import com.intellij.codeInsight.hints.declarative.impl.util.TinyTree

class InlayData(val tree: TinyTree<Any?>, val tooltip: String?, val hintFormat: Any?, val disabled: Boolean)
