package com.jetbrains.rd.ide.requests

/**
 * The scope a client request's changes are made in: a request processor gets it next to the request,
 * and a patch-engine session hands its own to the block that records the changes.
 */
interface ChangeScope
