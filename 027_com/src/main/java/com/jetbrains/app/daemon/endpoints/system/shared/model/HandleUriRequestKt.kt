/*
 * Offers a builder-style factory: the block sets the fields, then build creates the request.
 */
package com.jetbrains.app.daemon.endpoints.system.shared.model

public fun HandleUriRequest(block: HandleUriRequest.Builder.() -> Unit): HandleUriRequest =
  HandleUriRequest.Builder().apply(block).build()
