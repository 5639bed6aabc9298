/*
 * Extension point through which plugins supply (numeric TMS id, PSI anchor) pairs found in project
 * code, which are then merged across all implementations.
 */
package com.jetbrains.test.ide.tms.psi.references

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnchor

interface TmsReferencesFromCodeProvider {
    fun getReferencesFromCode(project: Project): List<Pair<Int, PsiAnchor>>

    companion object {
        @JvmStatic
        val EP_NAME = ExtensionPointName.create<TmsReferencesFromCodeProvider>("com.intellij.tide.referencesFromCodeProvider")
    }
}
