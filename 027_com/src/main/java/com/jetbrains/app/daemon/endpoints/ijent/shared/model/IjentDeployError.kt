/*
 * Holds the error variant of IjentDeployResponse, tagged with serial name "error" and carrying one
 * GenericIjentError. Equality and hashing depend on that field alone, and the builder function
 * assembles instances.
 */
package com.jetbrains.app.daemon.endpoints.ijent.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("error")
@JsonClassDiscriminator("type")
class IjentDeployError(
  @SerialName("error") val error: GenericIjentError,
) : IjentDeployResponse {
  override fun toString(): String = buildString {
    append("IjentDeployError(")
    append("error=$error")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IjentDeployError) return false
    if (error != other.error) return false
    return true
  }

  override fun hashCode(): Int {
    val result = error.hashCode()
    return result
  }

  class Builder {
    /**
     * If the block never assigns this, build() throws UninitializedPropertyAccessException.
     */
    lateinit var error: GenericIjentError

    internal fun build(): IjentDeployError = IjentDeployError(error)
  }
}

/**
 * Runs the block on a fresh Builder and then calls build(), which is internal, so any unassigned
 * property fails here.
 */
fun IjentDeployError(block: IjentDeployError.Builder.() -> Unit): IjentDeployError {
  val builder = IjentDeployError.Builder()
  builder.block()
  return builder.build()
}
