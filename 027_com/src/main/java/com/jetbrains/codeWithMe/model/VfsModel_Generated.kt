package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol

/**
 * Gets this protocol's extension, calling create only when none exists yet.
 */
val IProtocol.vfsModel get() = getOrCreateExtension(VfsModel::class) { @Suppress("DEPRECATION") VfsModel.create(lifetime, this) }

/**
 * The same extension, for the callers that ask for it as a function.
 */
@JvmName("getVfsModelOf")
fun IProtocol.getVfsModel(): VfsModel = vfsModel
