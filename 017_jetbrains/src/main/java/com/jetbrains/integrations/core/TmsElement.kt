package com.jetbrains.integrations.core

/**
 * An element that a test management system holds, known there by [elementID] within the project [projectId].
 */
interface TmsElement {
    val elementID: Int
    val projectId: Int
    val name: String
}
