/*
 * A serializable error that carries only a message, with value equality and a Builder for the DSL
 * factory.
 */
package com.jetbrains.app.daemon.endpoints.ijent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class GenericIjentError(
  @SerialName("message")
  val message: String
) {
  override fun toString(): String = buildString {
    append("GenericIjentError(")
    append("message=$message")
    append(")")
  }

  /**
   * Both equals and hashCode use only message, so two errors with equal text are equal and hash
   * alike.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is GenericIjentError) return false
    if (message != other.message) return false
    return true
  }

  override fun hashCode(): Int {
    val result = message.hashCode()
    return result
  }

  class Builder {
    /**
     * Because message is lateinit, build() throws UninitializedPropertyAccessException if the
     * block never sets it.
     */
    lateinit var message: String

    internal fun build(): GenericIjentError =
      GenericIjentError(
        message = message
      )
  }
}
