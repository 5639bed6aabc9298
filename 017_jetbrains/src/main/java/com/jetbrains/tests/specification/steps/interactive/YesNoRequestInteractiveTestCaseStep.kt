/*
 * Interactive step with a Boolean result, built from a title only.
 */
package com.jetbrains.tests.specification.steps.interactive

class YesNoRequestInteractiveTestCaseStep(title: String) : InteractiveTestCaseStep<Boolean>(title)
