/*
 * Unchecked PublishException subclass that carries no message or cause.
 */
package com.jetbrains.intellij.datalore.api

class NullResponseException : PublishException()
