/*
 * Helpers that rewire registered actions at runtime through an ActionRuntimeRegistrar. One kind
 * swaps the action under an id and keeps the old template presentation. The other adds an action
 * to, or removes it from, a DefaultActionGroup. The class-based overload wraps the class in an
 * ActionStub bound to the plugin descriptor that owns it, then hands off to the instance-based
 * overload.
 */
package com.jetbrains.rdclient.actions

import com.intellij.ide.plugins.PluginManager
import com.intellij.ide.plugins.PluginUtils
import com.intellij.openapi.actionSystem.ActionStub
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Constraints
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar
import com.intellij.openapi.diagnostic.Logger

import java.lang.invoke.MethodHandles

import org.intellij.lang.annotations.Language

@JvmOverloads
fun replaceActionCopyPresentation(@Language("devkit-action-id") actionId: String, newAction: AnAction, actionRegistrar: ActionRuntimeRegistrar, allFlags: Boolean = false) {
  // The old action's presentation is captured before replaceAction, because afterwards the id
  // resolves to newAction and the old text, icon and other template data could no longer be
  // reached.
  val oldAction = actionRegistrar.getUnstubbedAction(actionId)
  val oldPresentation = oldAction?.templatePresentation
  actionRegistrar.replaceAction(actionId, newAction)
  // If nothing was registered under actionId, oldPresentation is null and newAction keeps its own
  // presentation; allFlags is passed straight to copyFrom.
  oldPresentation?.let {
    newAction.templatePresentation.copyFrom(it, null, allFlags)
  }
}

fun replaceActionCopyPresentation(
  @Language("devkit-action-id") actionId: String,
  newActionClass: Class<*>,
  actionRegistrar: ActionRuntimeRegistrar,
) {
  // The lookup by class comes first; the fallback by class name may resolve to the platform
  // descriptor.
  var descriptor = PluginManager.getPluginByClass(newActionClass)
  if (descriptor == null) {
    val className = newActionClass.name
    descriptor = PluginUtils.getPluginDescriptorOrPlatformByClassName(className)
  }

  // Without a descriptor the error is logged and the registry is left unchanged.
  if (descriptor == null) {
    val log = Logger.getInstance(MethodHandles.lookup().lookupClass())
    log.error("Could not find a plugin descriptor for action class: ${newActionClass.name}")
    return
  }

  // The stub holds only the class name, so the class is not instantiated here; each stub gets a
  // fresh template presentation from the supplier.
  val newAction = ActionStub(
    newActionClass.name,
    actionId,
    descriptor,
    null,
    null,
    { templatePresentation() })

  replaceActionCopyPresentation(actionId, newAction, actionRegistrar)
}

fun removeActionFromGroup(@Language("devkit-action-id") groupId: String, @Language("devkit-action-id") actionId: String, actionRegistrar: ActionRuntimeRegistrar) {
  // The group id must resolve to a DefaultActionGroup, while a missing action just makes the call
  // return.
  val group = actionRegistrar.getUnstubbedAction(groupId) as DefaultActionGroup
  val action = actionRegistrar.getUnstubbedAction(actionId) ?: return
  group.remove(action, actionRegistrar.getId(action))
}

fun addActionToGroup(@Language("devkit-action-id") groupId: String, @Language("devkit-action-id") actionId: String, actionRegistrar: ActionRuntimeRegistrar) {
  val group = actionRegistrar.getUnstubbedAction(groupId) as DefaultActionGroup
  val action = actionRegistrar.getUnstubbedAction(actionId) ?: return
  // The action is appended with Constraints.LAST, and ids are resolved through the same registrar.
  group.addAction(action, Constraints.LAST, { actionRegistrar.getId(it) })
}

private fun templatePresentation() = Presentation.newTemplatePresentation()
