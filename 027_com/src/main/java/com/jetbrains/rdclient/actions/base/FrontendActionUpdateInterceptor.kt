/*
 * Helpers for updating frontend action groups against backend data. They decide when a backend
 * presentation should replace the frontend one and build string ids that match actions across the
 * two sides. They also memoize a group's children in the interceptor context's cache and format
 * debug log lines for group operations.
 */
package com.jetbrains.rdclient.actions.base

import com.intellij.ide.ui.customization.CustomisedActionGroup
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionWithDelegate
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.actionSystem.impl.Utils
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.jetbrains.rd.actions.ActionProvider
import com.jetbrains.rd.actions.isEnabled
import com.jetbrains.rd.actions.isVisible
import com.jetbrains.rd.ide.model.ActionModelWithId
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionGroupExpandResponse
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import com.jetbrains.rd.ide.model.PresentationModel
import com.jetbrains.rd.ide.model.SeparatorModel

private val LOG = Logger.getInstance(FrontendActionUpdateInterceptor::class.java)

/**
 * Typed keys: the type parameter fixes which value can be stored and read under each key name.
 */
internal val BACKEND_CHILDREN: Key<List<GroupIdAndChildrenModel>> = Key.create("BACKEND_CHILDREN")

internal val AsyncActionGroupExpandResponseKey: Key<AsyncActionGroupExpandResponse> = Key.create("AsyncActionGroupExpandResponseKey")

/**
 * Unchecked cast: reading this property throws ClassCastException if the event's update session is
 * not a SuspendingUpdateSession.
 */
internal val AnActionEvent.suspendingSession: SuspendingUpdateSession get() = updateSession as SuspendingUpdateSession

/**
 * True when the backend would make the action usable or visible where the frontend would not. For
 * example, a frontend that is visible but disabled, with a backend that is enabled and visible,
 * matches the first clause. A hidden frontend with a backend that is visible but disabled matches
 * the second.
 */
internal fun isBackendPresentationPreferred(frontend: Presentation, backend: PresentationModel): Boolean {
  return (!frontend.isEnabledAndVisible && backend.isEnabled && backend.isVisible) ||  // enable in front
         (!frontend.isVisible && backend.isVisible)  // show in front
}

/**
 * Customised and merging groups are unwrapped recursively, so they match by the id of what they
 * wrap. Separators match by text: "Edit" gives "<Edit>", and null or empty text gives "<>".
 */
internal fun getIdForMerge(action: AnAction): String = when (action) {
  is CustomisedActionGroup -> getIdForMerge(action.delegate)
  is MergingGroup -> getIdForMerge(action.remote)
  is Separator -> action.text?.takeIf { it.isNotEmpty() }?.let { "<$it>" } ?: "<>"
  else -> getIdForMerge0(action)
}

/**
 * An action the provider gives no id gets a hash-code-based id, such as "#<123>".
 */
internal fun getIdForMerge0(action: AnAction): String = ActionProvider.getId(action) ?: "#<${action.hashCode()}>"

/**
 * Children are cached per [ActionGroup] in the interceptor context, when it provides a cache.
 */
internal suspend fun childrenCached(group: ActionGroup, interceptorContext: InterceptorContextElement?, original: suspend () -> List<AnAction>): List<AnAction> {
  // Delegating wrappers skip the cache and compute their children on every call.
  if (group is ActionWithDelegate<*>) return original()
  val cache = interceptorContext?.childrenCache
  if (cache != null) {
    val children = cache[group]
    @Suppress("UNCHECKED_CAST")
    return if (children != null) children as List<AnAction> else {
      val newChildren = original()
      cache.put(group, newChildren)
      return newChildren
    }
  }
  return original()
}

/**
 * Builds one debug message: a header holding the operation, a "merged " marker and the group id,
 * then the operation name, then each pair on its own indented line prefixed by that header.
 */
internal fun logGroupOperationResult(operation: String?, group: Any?, place: String?, groupId: String?, vararg pairs: Pair<String, Any?>) {
  // Prefers the registered id. Otherwise it unwraps delegates recursively as "Class/inner", names
  // other actions by class and merge id, passes strings through, and uses the class name or "null"
  // for anything else.
  fun idProvider(o: Any?): String = (o as? AnAction)?.let { ActionProvider.getId(it) } ?: run o@{
    (o as? ActionWithDelegate<*>)?.let { return@o "${o.javaClass.simpleName}/" + idProvider(it.delegate) }
    (o as? AnAction)?.let { return@o "${o.javaClass.simpleName} ${getIdForMerge(it)}" }
    (o as? String)?.let { return@o it }
    (o?.javaClass?.simpleName) ?: "null"
  }
  fun formatRegistration(registration: ActionRegistrationModel): CharSequence =
    (registration as? ActionModelWithId)?.actionId
    ?: (registration as? SeparatorModel)?.let { "Separator <${it.text ?: ""}>" }
    ?: registration.javaClass.simpleName
  fun formatPair(linePrefix: String, p: Pair<String, Any?>): CharSequence {
    val (key, value) = p
    return "$linePrefix $key: " + when (value) {
      // A null value is concatenated into the line as the text "null".
      null -> null
      is Array<*> -> "[" + value.joinToString(", ") { idProvider(it) } + "]"
      is Collection<*> -> "[" + value.joinToString(", ") { idProvider(it) } + "]"
      is GroupIdAndChildrenModel -> "[" + value.children.joinToString(", ") { formatRegistration(it) } + "]"
      is String -> value
      else -> "unknown: " + value.javaClass
    }
  }

  val type = if (group is MergingGroup) "merged " else ""
  val opName = Utils.operationName(group, operation, place) { (it as? AnAction)?.let { a -> ActionProvider.getId(a) } }
  val LOG_HEADER = "($operation, ${type}${groupId})"
  LOG.debug("${LOG_HEADER}: ${opName}\n  " +
            pairs.joinToString("\n  ") { formatPair(LOG_HEADER, it) })
}
