// Stand-in for the IDE host: the service name of a password safe entry.
package com.intellij.credentialStore

fun generateServiceName(subsystem: String, key: String): String = "$subsystem — $key"
