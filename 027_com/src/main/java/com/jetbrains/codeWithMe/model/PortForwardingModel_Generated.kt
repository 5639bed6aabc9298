package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

/**
 * Gets this protocol's port-forwarding extension, calling create only when none exists yet.
 */
val IProtocol.portForwardingModel get() = getOrCreateExtension(PortForwardingModel::class) { @Suppress("DEPRECATION") PortForwardingModel.create(lifetime, this) }
