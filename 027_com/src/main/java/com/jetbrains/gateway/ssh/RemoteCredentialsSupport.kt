package com.jetbrains.gateway.ssh

// Timeout in milliseconds
const val TimeoutMs: Long = 10000L
