/*
 * Completes a credentials entry: ResourceReceiver.username returns one, and password adds the
 * resource.
 */
package com.jetbrains.tests.specification.resources

// Credentials
interface CredentialsResourceBuilder {
    fun password(password: String)
}
