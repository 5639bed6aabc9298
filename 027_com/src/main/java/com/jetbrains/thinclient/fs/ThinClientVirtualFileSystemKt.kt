/*
 * Gives a VFS model direct access to its protocol dispatcher's background scheduler, throwing when
 * the model has no protocol.
 */
@file:JvmName("ThinClientVirtualFileSystemKt")

package com.jetbrains.thinclient.fs

import com.jetbrains.codeWithMe.model.VfsModel
import com.jetbrains.rd.framework.protocolOrThrow
import com.jetbrains.rd.platform.protocol.asRdDispatcher
import com.jetbrains.rd.util.reactive.IScheduler

internal val VfsModel.backgroundScheduler: IScheduler
  get() = this.protocolOrThrow.scheduler.asRdDispatcher.backgroundScheduler
