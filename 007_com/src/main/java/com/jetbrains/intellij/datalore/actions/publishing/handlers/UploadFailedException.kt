package com.jetbrains.intellij.datalore.actions.publishing.handlers

/**
 * This exception is thrown and caught internally. It serves as 'Upload failed without
 * any network errors' marker
 */
class UploadFailedException : RuntimeException()
