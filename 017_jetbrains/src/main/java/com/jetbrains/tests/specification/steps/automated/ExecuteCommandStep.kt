/*
 * Automated step whose command text comes from a supplier lambda.
 */
package com.jetbrains.tests.specification.steps.automated

class ExecuteCommandStep(description: String, val getCommandToRun: () -> String) :
    AutomatedTestCaseStep(description)
