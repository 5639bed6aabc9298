/*
 * Base of steps whose mode is always Automated; subclasses supply only the title.
 */
package com.jetbrains.tests.specification.steps.automated

import com.jetbrains.tests.specification.steps.StepExecutionMode
import com.jetbrains.tests.specification.steps.TestCaseStep

abstract class AutomatedTestCaseStep(title: String) : TestCaseStep(StepExecutionMode.Automated, title)
