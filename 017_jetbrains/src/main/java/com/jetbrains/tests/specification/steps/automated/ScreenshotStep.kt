/*
 * An automated step defined by its title alone, with no other data.
 */
package com.jetbrains.tests.specification.steps.automated

class ScreenshotStep(title: String) : AutomatedTestCaseStep(title)
