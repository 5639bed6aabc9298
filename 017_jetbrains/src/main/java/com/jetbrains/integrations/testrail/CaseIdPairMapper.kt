/*
 * Pairs a TestRail case with its id, so cases can be keyed by id.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.model.Case

private object CaseIdPairMapper: ((Case) -> Pair<Int, Case>) {
  override fun invoke(case: Case): Pair<Int, Case> {
    val id = case.id
    return (id to case)
  }
}
