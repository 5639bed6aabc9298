/*
 * Exposes an element's identifier as a TsfId value.
 */
package com.jetbrains.tests.specification

interface IdProvider {
    val id: TsfId

}
