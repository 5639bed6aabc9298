/*
 * Interactive step with a String result, built from a title only.
 */
package com.jetbrains.tests.specification.steps.interactive

class TextDataRequestInteractiveTestCaseStep(title: String) : InteractiveTestCaseStep<String>(title)
