/*
 * Lets tags be added as varargs, returning a Boolean result.
 */
package com.jetbrains.tests.specification

interface TagReceiver: TagProvider {
    fun tag(vararg tags: String): Boolean

}
