/*
 * Automated step that keeps a title and a public lambda to run.
 */
package com.jetbrains.tests.specification.steps.automated

class CodeAutomatedTestCaseStep(
    title: String,
    val functionToRun : () -> Unit,
) : AutomatedTestCaseStep(title)
