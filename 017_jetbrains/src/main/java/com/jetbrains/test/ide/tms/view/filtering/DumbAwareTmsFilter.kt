package com.jetbrains.test.ide.tms.view.filtering

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

abstract class DumbAwareTmsFilter(private val project: Project) : TmsElementsFilter, DumbAware {

    final override val IdentifiableTestSpecificationElement.canDisplay: Boolean
        get() = when {
            //all elements can be displayed if filter is disabled
            !isEnabled -> true
            //filter cannot run while indexing is in progress, so it is skipped
            !isAllowedToRunInDumbMode && DumbService.getInstance(project).isDumb -> {
                notifyThatFilterDisabled()
                true
            }
            //checking actual property
            else -> canDisplayElement(this)
        }

    private fun notifyThatFilterDisabled() {
        DumbService.getInstance(project).showDumbModeNotification(TmsBundle.message("filter.warning.on.indexing"))
    }

    /**
     * Whether the filter may run
     * while IDEA is in indexing (dumb) mode
     */
    abstract val isAllowedToRunInDumbMode: Boolean

    abstract fun canDisplayElement(element: IdentifiableTestSpecificationElement): Boolean
}
