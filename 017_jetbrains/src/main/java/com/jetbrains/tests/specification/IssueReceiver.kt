/*
 * Lets issues be added as varargs, returning a Boolean result.
 */
package com.jetbrains.tests.specification

interface IssueReceiver: IssueProvider {
    fun issue(vararg issues: String): Boolean

}
