/*
 * Holds the schema tag that DaemonHealthReport uses as its default and requires.
 */
@file:JvmName("DaemonHealthReportKt")

package com.jetbrains.daemon.client.health.model

const val DAEMON_HEALTH_SCHEMA = "daemon-client-health.v1"
