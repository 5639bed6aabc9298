/*
 * A manual step that yields one Path, reading its initial directory and initial value lazily
 * through functions.
 */
package com.jetbrains.tests.specification.steps.interactive

import java.io.File
import java.nio.file.Path

class FileRequestInteractiveTestCaseStep(
    title: String,
    val getInitialDirectory: () -> File?,
    val getInitialValue: () -> File?,
    val addToJournal: Boolean
) : InteractiveTestCaseStep<Path>(title)
