/*
 * Raised when no integration service factory matches the service id of the given settings.
 */
package com.jetbrains.test.ide.tms.data

import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings

class IntegrationServiceFactoryNotFoundException(tmsConnectionSettings: UnifiedTmsConnectionSettings)
  : Exception("Failed to find integration service factory for service id: ${tmsConnectionSettings.serviceId}")
