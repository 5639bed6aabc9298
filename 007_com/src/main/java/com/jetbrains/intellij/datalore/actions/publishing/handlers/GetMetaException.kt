/*
 * An unchecked exception type with no message or cause of its own.
 */
package com.jetbrains.intellij.datalore.actions.publishing.handlers

class GetMetaException : RuntimeException()
