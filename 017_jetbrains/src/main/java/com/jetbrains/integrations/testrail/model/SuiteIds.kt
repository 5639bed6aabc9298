/*
 * Decides which suites, and which cases within them, are imported. AllSuites accepts every suite
 * with all of its cases, while SelectedSuites accepts only the suite ids it lists.
 */
package com.jetbrains.integrations.testrail.model

import kotlin.Pair

sealed class SuiteIds {
    internal abstract operator fun contains(suiteId: Int): Boolean

    /**
     * The cases to import of the suite: all of them, or those selected with it.
     */
    internal abstract fun caseIds(suiteId: Int): CaseIds

    object AllSuites : SuiteIds() {
        override fun contains(suiteId: Int) = true

        override fun caseIds(suiteId: Int): CaseIds = CaseIds.AllCases
        override fun toString() = this::class.java.simpleName
    }

    data class SelectedSuites(val suiteIdsWithCaseIds: List<Pair<Int, CaseIds.SelectedCases>>) : SuiteIds() {
        override fun contains(suiteId: Int) = suiteIdsWithCaseIds.any { (sId, _) -> sId == suiteId }

        /**
         * An unlisted suite id falls back to AllCases rather than failing, and if an id is listed
         * twice the first pair wins.
         */
        override fun caseIds(suiteId: Int): CaseIds = suiteIdsWithCaseIds.firstOrNull { (sId, _) -> sId == suiteId }?.second ?: CaseIds.AllCases
    }
}
