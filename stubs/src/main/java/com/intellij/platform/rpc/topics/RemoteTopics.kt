// Stand-in for the IDE host (split mode): topics whose messages the backend sends to the frontend (no frontend is connected here)
package com.intellij.platform.rpc.topics

class ApplicationRemoteTopic<E : Any>(val id: String)

fun <E : Any> ApplicationRemoteTopic<E>.sendToClient(message: E) {
}
