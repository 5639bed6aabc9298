/*
 * Predicate that is true only for actions implementing DSTableAction.
 */
package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.openapi.actionSystem.AnAction

internal object IsDSTableAction: (AnAction) -> Boolean {
  override fun invoke(action: AnAction) =
    action is DSTableAction
}
