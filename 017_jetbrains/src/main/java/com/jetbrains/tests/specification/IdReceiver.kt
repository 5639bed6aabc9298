/*
 * Lets the identifier be set from a plain string, read back through id.
 */
package com.jetbrains.tests.specification

interface IdReceiver : IdProvider {
    fun id(id: String)

}
