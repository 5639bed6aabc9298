package com.jetbrains.python.profiler

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk

fun openSnapshotInEditor(sdk: Sdk?, project: Project, pstatFile: String) {
    // the snapshot is read by a python helper script, its output is parsed here and shown in an editor
    val ss = parsePStats(sdk, pstatFile)
    // Nothing opens when the snapshot could not be read.
    if (ss != null) {
        openProfileResultsInEditor(project, ss, pstatFile)
    }
}
