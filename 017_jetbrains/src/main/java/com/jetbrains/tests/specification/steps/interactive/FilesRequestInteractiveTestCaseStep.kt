/*
 * Like the single-file step, but it yields an array of Paths and takes no initial value.
 */
package com.jetbrains.tests.specification.steps.interactive

import java.io.File
import java.nio.file.Path

class FilesRequestInteractiveTestCaseStep(
    title: String,
    val getInitialDirectory: () -> File?,
    val addToJournal: Boolean
) : InteractiveTestCaseStep<Array<Path>>(title) {
}
