// Stand-in for the ktor HTTP client library: a request without a body
package io.ktor.client.utils

object EmptyContent {
    override fun toString(): String = "EmptyContent"
}
