/*
 * Builds a request that adds a new entry to the given plan, with a fresh Plan.Entry set up by the
 * supplied init block.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Plan

private class AddEntryRequest(
    private val plan: Plan,
    private val init: Plan.Entry.() -> Unit
) : (TestRail) -> Request<Plan.Entry> {
  override fun invoke(tr: TestRail): Request<Plan.Entry> = tr.plans().addEntry(plan.id, Plan.Entry().apply(init))
}
