/*
 * Wraps a TmsElementLink as a symbol whose text is the link's string form and whose only
 * navigation target opens it through TmsElementLinkNavigatable. The private target keeps the
 * project and link and labels itself with a localized message that contains the link. It turns
 * navigation requests into those of a navigatable it creates on each call.
 */
package com.jetbrains.test.ide.tms.psi.symbols

import com.intellij.model.Pointer
import com.intellij.navigation.NavigatableSymbol
import com.intellij.navigation.NavigationRequest
import com.intellij.navigation.NavigationTarget
import com.intellij.navigation.TargetPresentation
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.psi.references.TmsElementLink

data class IdentifiableTestSpecificationElementSymbol(
    val tmsElementLink: TmsElementLink
) : TmsSymbol, NavigatableSymbol {

    override val symbolText: String
        get() = tmsElementLink.toString()

    override fun getNavigationTargets(project: Project): Collection<NavigationTarget> =
        listOf(TmsElementLinkNavigationTarget(project, tmsElementLink))

    private class TmsElementLinkNavigationTarget(
        val project: Project,
        val tmsElementLink: TmsElementLink
    ) : NavigationTarget {

        // A hard pointer holds this instance directly, so the target is reused as it is rather
        // than re-resolved.
        override fun createPointer(): Pointer<out NavigationTarget> = Pointer.hardPointer(this)

        override fun getNavigatable(): Navigatable = TmsElementLinkNavigatable(project, tmsElementLink)

        override fun presentation(): TargetPresentation {
            return TargetPresentation
                .builder(TmsBundle.message("navigate.to.tms.element.0", tmsElementLink))
                .presentation()
        }

        override fun navigationRequest(): NavigationRequest? {
            return navigatable.navigationRequest()
        }
    }
}
