package com.jetbrains.test.ide.tms.view.filtering

import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.settings.IncludeFilterValue
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

/**
 * A filter which uses PSI to determine whether some [IdentifiableTestSpecificationElement]
 * should be visible or not
 */
internal class IncludeTmsFilter(
    private val project: Project,
    private val includeFilterValue: IncludeFilterValue
) : DumbAwareTmsFilter(project), PsiDependantTmsFilter {

    /**
    PSI is index-based, so this filter cannot run in dumb mode.
     */
    override var isAllowedToRunInDumbMode: Boolean = false
        private set

    override val isEnabled: Boolean
        get() = includeFilterValue != IncludeFilterValue.ALL

    override fun canDisplayElement(element: IdentifiableTestSpecificationElement): Boolean {
        return element.matchCodeReferenced(includeFilterValue, project)
    }

}
