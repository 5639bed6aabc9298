/*
 * Supplies Python-specific behaviour for Vagrant-based credentials. The object is both the
 * registration and the contribution it registers, so getLanguageContribution returns itself.
 */
package com.jetbrains.python.remote

import com.intellij.remote.CredentialsType
import com.intellij.remote.VagrantBasedCredentialsHolder
import com.intellij.remote.ext.CredentialsLanguageContribution
import com.jetbrains.plugins.remotesdk.VagrantCredentialsLanguageContributor
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType

class VagrantCredentialsPythonContribution
    : CredentialsLanguageContribution<PyCredentialsContribution<*>>(), PyCredentialsContribution<VagrantBasedCredentialsHolder>, VagrantCredentialsLanguageContributor {

  override fun getType(): CredentialsType<*> = VagrantCredentialsType.getInstance()

  override fun getLanguageContributionClass() = PyCredentialsContribution::class.java

  override fun getLanguageContribution() = this

  override fun isValid(credentials: VagrantBasedCredentialsHolder): Boolean {
    // An empty or whitespace-only Vagrant folder makes the credentials invalid.
    return credentials.vagrantFolder.isNotBlank()
  }

  // With Vagrant, package management and remote process start are on, and the coverage-specific
  // attach and patch steps are off.
  override fun isPackageManagementEnabled() = true

  override fun isSpecificCoverageAttach() = false

  override fun isSpecificCoveragePatch() = false

  override fun isRemoteProcessStartSupported() = true

}
