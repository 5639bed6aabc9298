/*
 * Decides whether a specification element passes the code-reference include setting by checking
 * its numeric TMS id against the keys that findReferencedTmsIds returns for the project.
 */
@file:JvmName("IncludeTmsFilterKt")

package com.jetbrains.test.ide.tms.view.filtering

import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.data.numericTmsId
import com.jetbrains.test.ide.tms.psi.references.findReferencedTmsIds
import com.jetbrains.test.ide.tms.settings.IncludeFilterValue
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

/**
 * An element without a numeric id counts as unreferenced, so ONLY_REFERENCED_FROM_CODE hides it
 * and ONLY_NON_REFERENCED_FROM_CODE shows it.
 */
private fun IdentifiableTestSpecificationElement.isReferencedFromCode(project: Project): Boolean =
    numericTmsId?.let { findReferencedTmsIds(project).keys.contains(it) } ?: false

internal fun IdentifiableTestSpecificationElement.matchCodeReferenced(includeFilter: IncludeFilterValue, project: Project): Boolean {
    return when (includeFilter) {
        IncludeFilterValue.ALL -> true
        IncludeFilterValue.ONLY_REFERENCED_FROM_CODE -> isReferencedFromCode(project)
        IncludeFilterValue.ONLY_NON_REFERENCED_FROM_CODE -> !isReferencedFromCode(project)
    }
}
