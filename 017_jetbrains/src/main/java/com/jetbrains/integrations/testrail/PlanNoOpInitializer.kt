/*
 * Plan initializer that changes nothing, so the plan keeps only its name.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.model.Plan

private object PlanNoOpInitializer: ((Plan) -> Unit) {
  override fun invoke(plan: Plan) {}
}
