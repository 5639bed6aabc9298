// Stand-in for the IDE host: Kotlin access to application services.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientSession

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> serviceIfCreated(): T? = ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)

inline fun <reified T : Any> ComponentManager.serviceIfCreated(): T? = getService(T::class.java)

inline fun <reified T : Any> ClientSession.service(): T = getService(T::class.java)

/** The service, created if needed (here: at once). */
suspend inline fun <reified T : Any> ComponentManager.serviceAsync(): T = getService(T::class.java)
