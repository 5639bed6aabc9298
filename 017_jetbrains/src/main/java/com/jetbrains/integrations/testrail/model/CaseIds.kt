package com.jetbrains.integrations.testrail.model

/**
 * Filter applied to select cases from the TestRail test run
 *
 *  @param runId   test run identifier
 */
sealed class CaseIds(internal val runId: Int = 0) {
    /** All cases from the run */
    object AllCases : CaseIds() {
        override fun toString() = this.javaClass.simpleName
    }

    /**
     * Cases with the specified id from the run
     * @param caseIds  id of the case to include
     */
    class SelectedCases(runId: Int, internal val caseIds: LongArray) : CaseIds(runId) {
        init {
            // A selection needs a real run. Only AllCases keeps the default runId of 0.
            require(runId > 0) { "Run id should be positive: $runId" }
        }

        /** Note, that [caseIds] order is important for equality tests */
        override fun equals(other: Any?) =
            other is SelectedCases && this.runId == other.runId && this.caseIds.contentEquals(other.caseIds)

        /**
         * Matches equals by hashing the array contents, not its identity, so the same ids in a
         * different order count as a different selection.
         */
        override fun hashCode(): Int {
            return runId xor caseIds.contentHashCode()
        }
    }
}
