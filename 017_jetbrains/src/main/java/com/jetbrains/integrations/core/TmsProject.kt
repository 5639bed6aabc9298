/*
 * A TmsElement subtype for projects; it adds no members.
 */
package com.jetbrains.integrations.core

interface TmsProject : TmsElement
