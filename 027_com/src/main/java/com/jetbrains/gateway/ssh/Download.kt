package com.jetbrains.gateway.ssh

/** Where an IDE build's archive is downloaded from. */
data class Download(val link: String)
