/*
 * Defines the custom-field keys that hold TestRail step content, a Case builder and typed readers
 * for those fields. Each reader casts the raw map value. A missing key gives null, or an empty
 * list for separated steps, while a value of another type makes the cast throw.
 */
package com.jetbrains.integrations.testrail.model

import com.codepine.api.testrail.model.Case
import com.codepine.api.testrail.model.Field

const val KEY_CASE_CUSTOM_PRECONDS = "preconds"
const val KEY_CASE_CUSTOM_STEPS = "steps"
const val KEY_CASE_CUSTOM_STEPS_SEPARATED = "steps_separated"
const val KEY_CASE_CUSTOM_EXPECTED = "expected"
const val KEY_CASE_CUSTOM_MISSION = "mission"
const val KEY_CASE_CUSTOM_GOALS = "goals"

/**
 * Creates a new Case, runs init with it as receiver and returns it.
 */
fun case_(init: Case.() -> Unit): Case = Case().apply(init)

// Test case management
val Case.customPreconds: String? get() = customFields[KEY_CASE_CUSTOM_PRECONDS] as String?
val Case.customSteps: String? get() = customFields[KEY_CASE_CUSTOM_STEPS] as String?
val Case.customExpected: String? get() = customFields[KEY_CASE_CUSTOM_EXPECTED] as String?
val Case.customMission: String? get() = customFields[KEY_CASE_CUSTOM_MISSION] as String?
val Case.customGoals: String? get() = customFields[KEY_CASE_CUSTOM_GOALS] as String?

@Suppress("UNCHECKED_CAST")
val Case.customStepsSeparated: List<Field.Step> get() = customFields[KEY_CASE_CUSTOM_STEPS_SEPARATED] as List<Field.Step>? ?: emptyList()
