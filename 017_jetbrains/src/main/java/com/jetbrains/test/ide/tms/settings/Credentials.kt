/*
 * Stores, reads and clears a connection's credentials in the IDE password safe, each keyed by a
 * service name built from the connection id.
 */
package com.jetbrains.test.ide.tms.settings

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe

internal fun UnifiedTmsConnectionSettings.obtainCredentials(): Credentials? = PasswordSafe.instance.get(createCredentialAttributes(id))

internal fun UnifiedTmsConnectionSettings.saveCredentials(credentials: Credentials) {
  PasswordSafe.instance[createCredentialAttributes(id)] = credentials
}

/**
 * Writes any pending credentialsToSave, then clears it so it is not written twice; yields null
 * when nothing is pending.
 */
internal fun UnifiedTmsConnectionSettings.saveCredentialsIfRequiredAndClear() = credentialsToSave?.let {
  saveCredentials(it)
  credentialsToSave = null
}

internal fun String.clearCredentials() = PasswordSafe.instance.set(createCredentialAttributes(this), Credentials(null))

private fun createCredentialAttributes(id: String) = CredentialAttributes(generateServiceName("TMS Settings", id))
