/*
 * Helpers that build TestRail Result objects. The test-based and status-based overloads both pass
 * through one id-checked builder. That builder rejects non-positive ids, sets the test and case
 * ids, and then runs the caller's init block, so init can override them.
 */
package com.jetbrains.integrations.testrail.model

import com.codepine.api.testrail.model.Result
import com.codepine.api.testrail.model.Status
import com.codepine.api.testrail.model.Test

internal val Pair<Int, *>.suiteId: Int
    inline get() = first

fun Test.addResult(init: Result.() -> Unit = {}) = result(id, caseId, init)

fun result(testId: Int, caseId: Int, init: Result.() -> Unit = {}) = Result().apply {
    require(testId > 0 && caseId > 0) { "At least one of the ids illegal: testId = $testId, caseId = $caseId" }
    this.testId = testId
    this.caseId = caseId
    init()
}

/**
 * The default comment is built from caseId and status, so caseId 7 with no status gives "Case [C7]
 * completed with status null".
 */
fun result(testId: Int, caseId: Int, status: Status? = null, assignedtoId: Int? = null,
           comment: String? = "Case [C$caseId] completed with status ${status?.label}") =
        result(testId, caseId) {
            this.statusId = status?.id
            this@result.assignedtoId = assignedtoId
            this@result.comment = comment
        }

internal fun Int?.isInvalidTestRailId() = this == null || this <= 0
