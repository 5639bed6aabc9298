/*
 * Creates an UpdateSessionProjectSharingRequest by running the caller's block on a fresh Builder,
 * then returning that builder's build() result.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

public fun UpdateSessionProjectSharingRequest(block: UpdateSessionProjectSharingRequest.Builder.() -> kotlin.Unit): UpdateSessionProjectSharingRequest {
  val builder = UpdateSessionProjectSharingRequest.Builder()
  builder.block()
  return builder.build()
}
