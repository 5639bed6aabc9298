/*
 * Builds an UpdateSessionUserSharingRequest by letting the block set fields on a fresh Builder;
 * fields the block leaves unset stay null.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

public fun UpdateSessionUserSharingRequest(block: UpdateSessionUserSharingRequest.Builder.() -> kotlin.Unit): UpdateSessionUserSharingRequest {
  val builder = UpdateSessionUserSharingRequest.Builder()
  builder.block()
  return builder.build()
}
