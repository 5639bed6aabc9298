/*
 * Assigns string ids to AnAction instances and resolves ids back to actions, keeping two maps in
 * step under one lock on actionToIdMap. Each new id starts out non-acknowledged.
 * updateDynamicActions acknowledges the ids in added and deletes the ids in removed. A ten-second
 * loop purges non-acknowledged ids that are unpinned and either untimed or older than thirty
 * seconds, and the end of a lifetime pin can purge its id at once.
 */
package com.jetbrains.rd.actions

import com.intellij.ide.ui.customization.CustomisedActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.TimeoutUtil
import com.jetbrains.rd.ide.model.ActionRegistrationUpdate
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DynamicActionsIdHolder(val cs: CoroutineScope) {
  companion object {
    private val LOG = logger<DynamicActionProvider>()
  }

  /**
   * time holds System.nanoTime at creation, or null for lifetime-bound ids; pinCount counts the
   * live lifetimes holding the id.
   */
  private data class RegistrationInfo(
    val time: Long?,
    var pinCount: Int = 0
  )

  // base uuid is unique for each holder instance
  private val baseUuid = UUID.randomUUID()

  /**
   * These three maps are only read or changed while locked on actionToIdMap.
   */
  private val actionToIdMap = mutableMapOf<AnAction, String>()
  private val idToActionMap = mutableMapOf<String, AnAction>()
  private val nonAcknowledgedIds = mutableMapOf<String, RegistrationInfo>()

  init {
    /**
     * The loop runs until cs is cancelled, and delay is where cancellation takes effect.
     */
    cs.launch {
      while (true) {
        delay(10000L)
        cleanupNonAcknowledgedActions()
      }
    }
  }

  private fun getOrCreateIdInternal(action: AnAction, keepByTimeout: Boolean): String {
    // getOrPut returns an existing id unchanged, so an action keeps its first id and its first
    // keepByTimeout choice.
    return actionToIdMap.getOrPut(action) {
      val actionBaseName = when (action) {
        is CustomisedActionGroup -> action.delegate?.let {
          ActionManagerEx.getInstanceEx().getId(it)?.let(ActionProvider::makeCustomizedId)
        } ?: StringUtil.getShortName(action.javaClass)
        else -> StringUtil.getShortName(action.javaClass)
      }

      val dynamicId = ActionProvider.makeDynamicId("$actionBaseName:$baseUuid")
      if (LOG.isTraceEnabled) LOG.trace("Registering dynamic action $action, id=$dynamicId")

      idToActionMap[dynamicId] = action
      nonAcknowledgedIds[dynamicId] = RegistrationInfo(
        time = if (keepByTimeout) System.nanoTime() else null
      )
      dynamicId
    }
  }

  fun getOrCreateId(action: AnAction): String {
    synchronized(actionToIdMap) {
      return getOrCreateIdInternal(action, true)
    }
  }

  fun getOrCreateIdForLifetime(action: AnAction, lifetime: Lifetime): String {
    synchronized(actionToIdMap) {
      val id = getOrCreateIdInternal(action, keepByTimeout = false)
      // The pin block runs only if the lifetime is still alive. Once an id has been acknowledged,
      // it no longer appears in nonAcknowledgedIds and is not pinned.
      lifetime.bracketIfAlive({
        if (LOG.isTraceEnabled) LOG.trace("Registering lifetime for dynamic action $id")
        nonAcknowledgedIds[id]?.run { pinCount++ } ?: Unit
      }, {
        synchronized(actionToIdMap) {
          if (LOG.isTraceEnabled) LOG.trace("Unregistering lifetime for dynamic action $id")
          nonAcknowledgedIds[id]?.apply {
            pinCount -= 1
            // An untimed entry is removed as soon as its last pin ends. A timed entry younger than
            // thirty seconds waits for the cleanup loop.
            if (canBeUnregistered(this)) {
              if (LOG.isTraceEnabled) LOG.trace("Unregistered action $id because of lifetime termination")
              idToActionMap.remove(id)
              actionToIdMap.values.remove(id)
              nonAcknowledgedIds.remove(id)
            }
          }
        }
        Unit
      })
      return id
    }
  }

  fun getId(action: AnAction) = synchronized(actionToIdMap) { actionToIdMap[action] }

  fun getActionById(id: String) = synchronized(actionToIdMap) { idToActionMap[id] }

  fun updateDynamicActions(update: ActionRegistrationUpdate) {
    val added = update.added.toSet()
    val removed = update.removed.toSet()

    synchronized(actionToIdMap) {
      if (LOG.isTraceEnabled) LOG.trace("Removing dynamic actions during update: $removed, added: $added")
      // Acknowledged ids leave the pending set, so neither the timeout nor a lifetime end removes
      // them afterwards. Only a later removed list does.
      nonAcknowledgedIds.keys.removeAll(added)
      actionToIdMap.values.removeAll(removed)
      idToActionMap.keys.removeAll(removed)
    }
  }

  fun cleanupNonAcknowledgedActions() {
    synchronized(actionToIdMap) {
      if (nonAcknowledgedIds.isNotEmpty()) {
        val forgotten = nonAcknowledgedIds.asSequence()
          .filter { canBeUnregistered(it.value) }
          .map { it.key }
          .toSet()
        if (forgotten.isNotEmpty()) {
          if (LOG.isTraceEnabled) LOG.trace("Removing dynamic actions during cleanupNonAcknowledgedActions: $forgotten")
          nonAcknowledgedIds.keys.removeAll(forgotten)
          actionToIdMap.values.removeAll(forgotten)
          idToActionMap.keys.removeAll(forgotten)
        }
      }
    }
  }

  private fun canBeUnregistered(registrationInfo: RegistrationInfo): Boolean {
    synchronized(actionToIdMap) {
      val time = registrationInfo.time
      // For example, an entry timed 31 seconds ago with pinCount 0 qualifies, but the same entry
      // with pinCount 1 does not.
      return registrationInfo.pinCount == 0 && (time == null || TimeoutUtil.getDurationMillis(time) > 30000L)
    }
  }
}
