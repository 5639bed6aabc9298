/*
 * Automated step that records a description and the path of the file to attach.
 */
package com.jetbrains.tests.specification.steps.automated

class AttachFileStep(description: String, val path: String) : AutomatedTestCaseStep(description)
