/*
 * Converts daemon wire types into the app's own types. Websocket SSH errors map case by case onto
 * SshError, and a network PortRange becomes the model PortRange built from its start and end.
 */
package com.jetbrains.app.daemon.client.ssh

import com.jetbrains.app.daemon.endpoints.ssh.shared.ws.SshError as WsSshError
import com.jetbrains.app.ssh.SshError
import com.jetbrains.app.network.PortRange
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.PortRange as ModelPortRange

/**
 * Returns null only for UnknownError. Every other case is mapped with its fields carried over
 * unchanged, so DaemonSshProcess can treat null as an error to log rather than record.
 */
internal fun WsSshError.toInternal(): SshError? = when (this) {
  is WsSshError.HostUnreachable -> SshError.HostUnreachable
  is WsSshError.UnresolvedHostname -> SshError.UnresolvedHostname(this.hostname, this.reason)
  is WsSshError.ConnectionTimeout -> SshError.ConnectionTimeout
  is WsSshError.ConnectionRefused -> SshError.ConnectionRefused
  is WsSshError.AuthenticationError -> SshError.AuthenticationError
  // Compared by equality rather than with is, so it matches only the single ForwardingProhibited
  // value.
  WsSshError.ForwardingProhibited -> SshError.ForwardingProhibited
  is WsSshError.HostKeyVerificationFailed -> SshError.HostKeyVerificationFailed(this.host)
  is WsSshError.InaccessibleFile -> SshError.InaccessibleFile(this.fileType, this.path, this.reason)
  is WsSshError.SshAgentConflict -> SshError.SshAgentConflict(this.identityAgentPath, this.sshAuthSock)
  is WsSshError.TooWidePermissions -> SshError.TooWidePermissions(this.keyPath)
  is WsSshError.UnknownError -> null
}

internal fun PortRange.toModel(): ModelPortRange = ModelPortRange(start, end)
