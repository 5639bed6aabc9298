/*
 * Builds the active filter list from connection settings, adding each filter only when its setting
 * is enabled, and reports whether any enabled filter depends on PSI.
 */
@file:JvmName("TmsFiltersSupportKt")

package com.jetbrains.test.ide.tms.view.filtering

import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.settings.IncludeFilterValue
import com.jetbrains.test.ide.tms.settings.TmsConnectionFilters

fun TmsConnectionFilters.asTmsElementsFilters(project: Project): List<TmsElementsFilter> {
    val result = mutableListOf<TmsElementsFilter>()

    if (tagMetadataFilters.any { it.isEnabled }) result.add(MetadataTmsFilter(project, tagMetadataFilters))
    // IncludeTmsFilter is a PsiDependantTmsFilter, so adding it makes containsPsiDependent return
    // true.
    if (includeFilter != IncludeFilterValue.ALL) result.add(IncludeTmsFilter(project, includeFilter))

    return result
}

fun List<TmsElementsFilter>.containsPsiDependent(): Boolean {
    return any { it.isEnabled && it is PsiDependantTmsFilter }
}
