package com.jetbrains.gateway.ssh

/** The release channel of an IDE build. */
enum class ReleaseType { NIGHTLY }
