// Stand-in for the ktor HTTP client library: typed attributes of a request
package io.ktor.util

class AttributeKey<T : Any>(val name: String) {
    override fun toString(): String = "AttributeKey: $name"
}

/**
 * Ktor's Attributes is an interface; this class always uses a concurrent map.
 */
class Attributes {
    private val map = java.util.concurrent.ConcurrentHashMap<AttributeKey<*>, Any>()

    fun <T : Any> put(key: AttributeKey<T>, value: T) {
        map[key] = value
    }

    operator fun <T : Any> set(key: AttributeKey<T>, value: T) = put(key, value)

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getOrNull(key: AttributeKey<T>): T? = map[key] as T?

    operator fun <T : Any> get(key: AttributeKey<T>): T = getOrNull(key) ?: throw IllegalStateException("No instance for key $key")

    operator fun contains(key: AttributeKey<*>): Boolean = map.containsKey(key)
}
