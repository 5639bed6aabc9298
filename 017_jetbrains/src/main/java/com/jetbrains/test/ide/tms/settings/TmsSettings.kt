/*
 * Holds TMS connection settings keyed by connection id and reports which connections are active or
 * inactive. The list constructor first gives each blank-id connection a random unused id, then
 * keys the map by id. The shared empty instance is the store's starting state.
 */
package com.jetbrains.test.ide.tms.settings

import java.util.Random

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
data class TmsSettings(var connections: Map<String, UnifiedTmsConnectionSettings> = mutableMapOf()) {

  constructor(connectionsList: List<UnifiedTmsConnectionSettings>) : this(ensureUniqueIdsAreSet(connectionsList).associateBy { it.id })

  fun activeConnectionSettings(): List<UnifiedTmsConnectionSettings> = connections.values.filter { it.isActive }

  fun inactiveConnectionIds(): List<String> = connections.values.filter { !it.isActive }.map { it.id }

  companion object {
    private fun ensureUniqueIdsAreSet(connectionsList: List<UnifiedTmsConnectionSettings>): List<UnifiedTmsConnectionSettings> {
      val random = Random()
      val knownIds = connectionsList.filter { it.id.isNotBlank() }.map { it.id }.toMutableSet()

      for (connectionSettings in connectionsList) {
        if (connectionSettings.id.isNotBlank()) continue
        // Retries until the hex string, for example "-ff" for -255, is not already taken.
        do {
          connectionSettings.id = random.nextInt().toString(radix = 16)
        }
        while (knownIds.contains(connectionSettings.id))
        knownIds.add(connectionSettings.id)
      }

      return connectionsList
    }

    val empty = TmsSettings()
  }
}
