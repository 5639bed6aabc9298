/*
 * Opens the Search Everywhere popup on the all-contributors group with the search field prefilled
 * with the TMS command prefix and a trailing space. It shows no icon in the main menu and the Find
 * icon everywhere else.
 */
package com.jetbrains.test.ide.tms.search

import com.intellij.icons.AllIcons
import com.intellij.ide.actions.SearchEverywhereBaseAction
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereManagerImpl
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.util.ValueKey

class GotoTmsSearchEveryWhereAction : SearchEverywhereBaseAction() {

    override fun update(event: AnActionEvent) {
        event.presentation.icon = when (event.place) {
            ActionPlaces.MAIN_MENU -> null
            else -> AllIcons.Actions.Find
        }
        super.update(event)
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Wraps the original data context so that the prefilled text becomes "/tms " and is left
        // unselected, which lets typing append to it rather than replace it. Any other key falls
        // back to the original context.
        val event = AnActionEvent.createFromInputEvent(e.inputEvent, e.place, e.presentation) { dataId ->
            ValueKey.match(dataId)
                .ifEq(PlatformDataKeys.PREDEFINED_TEXT).thenGet { "$commandPrefix " }
                .ifEq(SearchEverywhereManagerImpl.IS_SELECT_SEARCH_TEXT).thenGet { false }
                .orNull() ?: e.dataContext.getData(dataId)
        }
        showInSearchEverywherePopup(SearchEverywhereManagerImpl.ALL_CONTRIBUTORS_GROUP_ID, event, false, true)
    }
}
