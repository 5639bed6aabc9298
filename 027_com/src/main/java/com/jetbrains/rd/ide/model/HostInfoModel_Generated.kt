/*
 * Gives each protocol a host-info model, created on first access and reused after.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

val IProtocol.hostInfoModel get() = getOrCreateExtension(HostInfoModel::class) { @Suppress("DEPRECATION") HostInfoModel.create(lifetime, this) }
