/*
 * Sealed unchecked root: direct subclasses must share this package and module.
 */
package com.jetbrains.intellij.datalore.api

sealed class PublishException : RuntimeException()
