/*
 * Enumerates the failure codes that every BackendProvisioningException carries.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

/**
 * Failure codes for backend provisioning.
 */
enum class BackendProvisioningErrorCode {
  /**
   * Raised when the credentials file cannot be parsed, has a version other than 1, or holds a
   * blank token.
   */
  INVALID_INPUT,
  INVALID_STARTUP_MODE,
  AUTHENTICATION_FAILED,
  CONFIGURATION_REQUEST_FAILED,
  CONFIGURATION_PARSE_FAILED,
  PLUGIN_NOT_FOUND,
  DOWNLOAD_FAILED,
  ARCHIVE_VALIDATION_FAILED,
  UNSATISFIED_DEPENDENCY,
  INSTALLATION_REJECTED,
  INSTALLATION_FAILED,
  VM_OPTIONS_VALIDATION_FAILED,
  VM_OPTIONS_STORAGE_FAILED,
  LOCK_TIMEOUT,
  INTERNAL_ERROR,
}
