package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol

/**
 * Returns the protocol's DeclarativeInlayModel extension, calling create only when none exists
 * yet.
 */
val IProtocol.declarativeInlayModel get() = getOrCreateExtension(DeclarativeInlayModel::class) { @Suppress("DEPRECATION") DeclarativeInlayModel.create(lifetime, this) }
