package com.jetbrains.test.ide.tms.view.filtering

import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.settings.TmsElementFilterCondition
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

internal class MetadataTmsFilter(project: Project, private val filterConditions: List<TmsElementFilterCondition>) : DumbAwareTmsFilter(project) {

    /**
     * This filter can run in dumb mode,
     * as it does not use any PSI or index
     */
    override val isAllowedToRunInDumbMode: Boolean = true

    override val isEnabled: Boolean
        get() = filterConditions.any { it.isEnabled }

    override fun canDisplayElement(element: IdentifiableTestSpecificationElement): Boolean {
        return element.matchTagsAndMetadata(filterConditions)
    }

}
