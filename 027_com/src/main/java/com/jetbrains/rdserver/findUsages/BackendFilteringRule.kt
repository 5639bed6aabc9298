package com.jetbrains.rdserver.findUsages

import com.intellij.usages.Usage
import com.intellij.usages.UsageTarget

/**
 * A usage filtering rule the backend evaluates for a frontend's usage view: whether [usage] stays visible among the usages
 * of [targets].
 */
fun interface BackendFilteringRule {
  fun isVisible(usage: Usage, targets: Array<out UsageTarget>): Boolean
}
