/*
 * Creates a new TMS contributor for each popup invocation, passing it the project of the
 * triggering event, which may be null.
 */
package com.jetbrains.test.ide.tms.search

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory
import com.intellij.openapi.actionSystem.AnActionEvent

object TmsSearchEverywhereContributorFactory : SearchEverywhereContributorFactory<Any> {
    override fun createContributor(initEvent: AnActionEvent): SearchEverywhereContributor<Any> =
        TmsSearchEverywhereContributor(initEvent.project)
}
