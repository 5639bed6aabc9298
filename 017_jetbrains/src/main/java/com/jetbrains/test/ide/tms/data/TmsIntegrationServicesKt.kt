@file:JvmName("TmsIntegrationServicesKt")

package com.jetbrains.test.ide.tms.data

import com.jetbrains.integrations.core.TmsIntegrationService
import com.jetbrains.test.ide.tms.data.local.LocalTmsIntegrationService

import org.jetbrains.annotations.ApiStatus

/**
 * Returns true if this TmsIntegrationServiceFactory is for a local provider
 */
@ApiStatus.Experimental
fun TmsIntegrationServiceFactory.isLocal(): Boolean = this is LocalTmsIntegrationServiceFactory
/**
 * Returns true if this TmsIntegrationService is for a local provider
 */
@ApiStatus.Experimental
fun TmsIntegrationService.isLocal(): Boolean = this is LocalTmsIntegrationService
