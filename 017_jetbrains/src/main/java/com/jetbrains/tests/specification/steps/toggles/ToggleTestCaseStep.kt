/*
 * Base for steps run in toggle execution mode; subclasses pass only a title.
 */
package com.jetbrains.tests.specification.steps.toggles

import com.jetbrains.tests.specification.steps.StepExecutionMode
import com.jetbrains.tests.specification.steps.TestCaseStep

abstract class ToggleTestCaseStep(title: String) : TestCaseStep(StepExecutionMode.Toggle, title)
