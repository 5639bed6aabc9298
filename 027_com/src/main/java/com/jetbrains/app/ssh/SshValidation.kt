/*
 * Treats a lone SshAgentConflict as no error; all other lists pass through unchanged.
 */
package com.jetbrains.app.ssh

fun List<SshError>.normalizeForValidation(): List<SshError> =
  if (singleOrNull() is SshError.SshAgentConflict) emptyList() else this
