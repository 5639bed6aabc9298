/*
 * Converts Search Everywhere contributor actions into rd protocol models and keeps both sides in
 * sync. Each toModel extension builds a model and advises its properties, so that client edits are
 * written back to the action and reported through a callback. It then seeds the initial values
 * while a Boxed guard suppresses that feedback. addOrUpdateContributorModel converts a
 * contributor's first toggle and filter action, forwards the remaining actions generically, and
 * funnels every change into one signal that fires onActionsChanged.
 */
package com.jetbrains.rdserver

import com.intellij.ide.actions.searcheverywhere.CheckBoxSearchEverywhereToggleAction
import com.intellij.ide.actions.searcheverywhere.ScopeChooserAction
import com.intellij.ide.actions.searcheverywhere.ScopeSupporting
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereFiltersAction
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereToggleAction
import com.intellij.ide.util.scopeChooser.ScopeDescriptor
import com.intellij.ide.util.scopeChooser.ScopeSeparator
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.codeWithMe.model.FilterItemModel
import com.jetbrains.codeWithMe.model.FilterModel
import com.jetbrains.codeWithMe.model.ScopeCheckboxModel
import com.jetbrains.codeWithMe.model.ScopeChooserModel
import com.jetbrains.codeWithMe.model.ScopeChooserModelBase
import com.jetbrains.codeWithMe.model.ScopeDescriptorModel
import com.jetbrains.codeWithMe.model.ScopeDescriptorModelBase
import com.jetbrains.codeWithMe.model.ScopeSeparatorModel
import com.jetbrains.codeWithMe.model.SearchEverywhereContributorModel
import com.jetbrains.codeWithMe.model.SearchEverywhereModel
import com.jetbrains.rd.actions.toBeModel
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.platform.colors.toModel
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.util.Boxed
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.usingTrueFlag

/**
 * Builds one FilterItemModel per filter element; each selection change is written back to the
 * filter, and then onChanged runs.
 */
fun <T> SearchEverywhereFiltersAction<T>.toModel(lt: Lifetime, onChanged: Runnable): FilterModel {

    // While the guard is set, model changes are not propagated back to the action
    val guard = Boxed(false)

    return filter.allElements.map { item ->

        FilterItemModel(filter.getElementText(item), filter.getElementIcon(item)?.toModel()).apply {
            selected.advise(lt) { selected: Boolean ->
                if (guard.value) return@advise

                this@toModel.filter.setSelected(item, selected)
                onChanged.run()
            }

            // Seeding happens after advise, so the guard is what keeps this initial set from
            // calling setSelected and onChanged.
            guard.usingTrueFlag(Boxed<Boolean>::value) { selected.set(this@toModel.filter.isSelected(item)) }
        }

    }.let(::FilterModel)
}

/**
 * Returns a ScopeChooserModel for a ScopeChooserAction with a non-null contributor, a
 * ScopeCheckboxModel for a checkbox toggle, and null for anything else.
 */
fun SearchEverywhereToggleAction.toModel(lt: Lifetime, contributor: ScopeSupporting?, onChanged: Runnable): ScopeChooserModelBase? {

    val guard = Boxed(false)

    return if (this is ScopeChooserAction && contributor != null) {

        val myScopes = contributor.supportedScopes
        val myModels = myScopes.map { it.toModel() }
        val thisModel = ScopeChooserModel(myModels)

        // Re-reads contributor.scope under the guard; it runs at setup and again after
        // setEverywhere, so the selected model follows the contributor's current scope.
        fun setSelectedScope() {
            guard.usingTrueFlag(Boxed<Boolean>::value) {
                // Selects the model of the contributor's current scope, or a new one if it is not among the supported scopes
                thisModel.selected.set(myScopes.indexOfLast { it.scopeEquals(contributor.scope.scope) }.let { myModels.getOrElse(it) { contributor.scope.toModel() } })
            }
        }

        thisModel.selected.advise(lt) { scopeModel: ScopeDescriptorModelBase ->
            if (guard.value) return@advise

            // Matches by display name only; separators and unknown names give null, which leaves
            // the scope unchanged, but onChanged still runs.
            val newSelectedScope = myScopes.firstOrNull { it.displayName == (scopeModel as? ScopeDescriptorModel)?.name }

            if (newSelectedScope != null) contributor.scope = newSelectedScope // may be null
            onChanged.run()
        }


        thisModel.isEverywhere.advise(lt) {
            if (guard.value) return@advise

            setEverywhere(it)
            setSelectedScope()
            onChanged.run()
        }

        setSelectedScope()

        // isEverywhere is seeded last, also under the guard, so setEverywhere is not called back
        // during setup.
        guard.usingTrueFlag(Boxed<Boolean>::value) {
            thisModel.isEverywhere.set(this.isEverywhere)
        }

        thisModel
    } else if (this is CheckBoxSearchEverywhereToggleAction) {
        ScopeCheckboxModel(templatePresentation.text).apply {
            isEverywhere.advise(lt) {
                if (guard.value) return@advise

                setEverywhere(it)

                onChanged.run()
            }

            guard.usingTrueFlag(Boxed<Boolean>::value) { isEverywhere.set(this@toModel.isEverywhere) }
        }
    } else null

}

/**
 * Separators carry only their name; other descriptors also carry an optional icon and color.
 */
fun ScopeDescriptor.toModel(): ScopeDescriptorModelBase {
    return if (this is ScopeSeparator) ScopeSeparatorModel(displayName)
    else ScopeDescriptorModel(displayName, icon?.toModel(), color?.toModel())
}

/**
 * Reuses the model stored under the contributor's searchProviderId or creates a new one, then
 * refreshes it in place.
 */
fun addOrUpdateContributorModel(model: SearchEverywhereModel, contributor: SearchEverywhereContributor<*>, isAvailable: Boolean, session: ClientProjectSession, lifetime: Lifetime) {

    // One signal gathers every change source: the contributor's action-update callback and edits
    // from the scope chooser and filter models.
    val sg = RdSignal<Unit>()

    val actions = contributor.getActions { sg.fire(Unit) }

    // Only the first toggle action and the first filter action get dedicated models.
    val chooserAction = actions.firstOrNull { it is SearchEverywhereToggleAction } as? SearchEverywhereToggleAction
    val filterAction = actions.firstOrNull { it is SearchEverywhereFiltersAction<*> } as? SearchEverywhereFiltersAction<*>

    val m = model.contributors.getOrDefault(contributor.searchProviderId, SearchEverywhereContributorModel(contributor.groupName, contributor.sortWeight, contributor.showInFindResults(), contributor.isDumbAware())).apply {
        this.isAvailable.set(isAvailable)
        shownInSeparateTab.set(contributor.isShownInSeparateTab())

        scopeChooser.set(chooserAction?.toModel(lifetime, contributor as? ScopeSupporting ) { sg.fire(Unit) })

        filter.set(filterAction?.toModel(lifetime) { sg.fire(Unit) })

        // Actions already represented by the scope chooser or the filter are not sent again
        otherActions.set(actions.filter {
            when (it) {
                chooserAction -> scopeChooser.value == null
                filterAction -> filter.value == null
                else -> true
            }
        }.mapNotNull { it.toBeModel(lifetime, session.appSession) })

        // Each call creates a fresh signal, so a reused model gains an additional subscription
        // bound to this lifetime.
        sg.advise(lifetime) {
            onActionsChanged.fire(Unit)
        }
    }

    // This stores only a newly created model; an existing one was already updated through apply.
    model.contributors.putIfAbsent(contributor.searchProviderId, m)
}
