/*
 * Automated step that keeps its action lambda private to the class.
 */
package com.jetbrains.tests.specification.steps.automated

class ExecutableTestCaseStep(description: String, private val action: () -> Unit) : AutomatedTestCaseStep(description)
