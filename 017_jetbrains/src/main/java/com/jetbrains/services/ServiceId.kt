package com.jetbrains.services

/**
 * A service id is its plain name; this names the conversion at the call sites.
 */
fun ServiceId(id: String): String = id
