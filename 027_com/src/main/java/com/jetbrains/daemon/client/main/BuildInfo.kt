/*
 * Holds the client's version string as a constant in a singleton object.
 */
package com.jetbrains.daemon.client.main

public object BuildInfo {
    public val VERSION: String = """0.9.9786"""
}
