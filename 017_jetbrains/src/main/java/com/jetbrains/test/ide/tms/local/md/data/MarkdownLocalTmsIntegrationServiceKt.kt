/*
 * Shared id and display name for the Markdown local integration.
 */
@file:JvmName("MarkdownLocalTmsIntegrationServiceKt")

package com.jetbrains.test.ide.tms.local.md.data

import com.jetbrains.services.ServiceId

val MarkdownLocalTmsIntegrationServiceId = ServiceId("Local")
const val MarkdownLocalTmsIntegrationServiceName = "Markdown"
