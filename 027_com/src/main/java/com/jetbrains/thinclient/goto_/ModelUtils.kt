/*
 * Turns protocol models sent for Search Everywhere into the platform's filter, checkbox and scope
 * chooser actions, and turns scope models into scope descriptors. Each action reads and writes its
 * model's properties, so a toggle or a scope pick made on the client is stored in the model.
 * Unsupported model subtypes are logged and yield null, which callers drop or must handle.
 */
package com.jetbrains.thinclient.goto_

import com.intellij.ide.actions.searcheverywhere.CheckBoxSearchEverywhereToggleAction
import com.intellij.ide.actions.searcheverywhere.PersistentSearchEverywhereContributorFilter
import com.intellij.ide.actions.searcheverywhere.ScopeChooserAction
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereFiltersAction
import com.intellij.ide.util.scopeChooser.ScopeDescriptor
import com.intellij.ide.util.scopeChooser.ScopeSeparator
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.intellij.util.Processor
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.codeWithMe.model.FilterItemModel
import com.jetbrains.codeWithMe.model.FilterModel
import com.jetbrains.codeWithMe.model.ScopeCheckboxModel
import com.jetbrains.codeWithMe.model.ScopeChooserModel
import com.jetbrains.codeWithMe.model.ScopeChooserModelBase
import com.jetbrains.codeWithMe.model.ScopeDescriptorModel
import com.jetbrains.codeWithMe.model.ScopeDescriptorModelBase
import com.jetbrains.codeWithMe.model.ScopeSeparatorModel
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.reactive.valueOrDefault

/**
 * Each filter item is shown by its name and, when present, by its icon converted from the model.
 */
internal fun FilterModel.toAction(): SearchEverywhereFiltersAction<FilterItemModel> =
  object : SearchEverywhereFiltersAction<FilterItemModel>(
    PersistentSearchEverywhereContributorFilter(
      items,
      ProtocolVisibilityHolder,
      FilterItemModel::name,
      { it.icon?.fromModel() }
    ),
    Runnable {},
  ) {}

/**
 * Unknown subtypes return null after a warning, so callers must skip that chooser.
 */
internal fun ScopeChooserModelBase.toAction(project: Project): AnAction? {
  return when (this) {
    is ScopeChooserModel -> toAction(project)
    is ScopeCheckboxModel -> toAction(project)
    else -> {
      ProtocolSearchEverywhereContributorFromModel.LOG.warn("unsupported scope chooser model: $this")
      null
    }
  }
}

private fun ScopeCheckboxModel.toAction(project: Project): CheckBoxSearchEverywhereToggleAction {
  val model = this
  return object : CheckBoxSearchEverywhereToggleAction(text) {
    /**
     * An unset isEverywhere reads as false.
     */
    override fun isEverywhere(): Boolean = model.isEverywhere.valueOrDefault(false)
    override fun setEverywhere(everywhere: Boolean) {
      model.isEverywhere.set(everywhere)
    }

    override fun canToggleEverywhere(): Boolean = true

  }
}

private fun ScopeChooserModel.toAction(project: Project): ScopeChooserAction {
  val model = this
  // The scopes are converted once, here, so later changes to the model's scope list do not reach
  // this action, and unsupported entries are dropped.
  val myScopes = this.scopes.mapNotNull { it.fromModel(project) }

  return object : ScopeChooserAction() {
    override fun isEverywhere(): Boolean = model.isEverywhere.valueOrDefault(false)
    override fun setEverywhere(everywhere: Boolean) {
      model.isEverywhere.set(everywhere)
      // Clearing the cached pick makes getSelectedScope read the model's selection again.
      mySelected = null
    }

    override fun canToggleEverywhere(): Boolean = true

    override fun onScopeSelected(o: ScopeDescriptor) {
      // Only protocol descriptors carry a model that can be written back; any other pick is logged
      // as an error and not applied.
      if (o is ProtocolScopeDescriptor) {
        mySelected = o
        model.selected.set(o.model)
      }
      else {
        ProtocolSearchEverywhereContributorFromModel.LOG.error("$o selected, but it should be instance of ProtocolScopeDescriptor")
      }
    }

    /**
     * Last scope picked on this client; it takes precedence over the model's selection.
     */
    var mySelected: ProtocolScopeDescriptor? = null
    /**
     * For example, with no pick and no model selection, it logs an error and returns a descriptor
     * with a null scope instead of failing.
     */
    override fun getSelectedScope(): ScopeDescriptor {
      val selected = mySelected
      if (selected != null) return selected
      val descriptor = model.selected.valueOrNull?.fromModel(project)
      if (descriptor == null) {
        ProtocolSearchEverywhereContributorFromModel.LOG.error("can't get selected scope: model value = ${model.selected.valueOrNull}")
        return ScopeDescriptor(null)
      }
      return descriptor
    }

    override fun onProjectScopeToggled() {}
    /**
     * Passes the converted scopes to the processor in order, stopping and returning false as soon
     * as the processor returns false.
     */
    override fun processScopes(processor: Processor<in ScopeDescriptor>): Boolean =
      ContainerUtil.process(myScopes, processor)

  }
}

/**
 * A separator keeps only its name; unknown kinds log a warning and return null.
 */
private fun ScopeDescriptorModelBase.fromModel(project: Project): ScopeDescriptor? {
  return when (this) {
    is ScopeDescriptorModel -> ProtocolScopeDescriptor(this, project)
    is ScopeSeparatorModel -> ScopeSeparator(this.name)
    else -> {
      ProtocolSearchEverywhereContributorFromModel.LOG.warn("unsupported scope descriptor: $this")
      null
    }
  }
}
