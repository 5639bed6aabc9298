/*
 * Logger tagged "uds" that the Unix domain socket helpers write to.
 */
@file:JvmName("UnixDomainSocketsUtilKt")

package com.jetbrains.app.network

import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.tag

internal val LOG = Logger.tag("uds")
