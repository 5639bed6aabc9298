/*
 * Combines the id, tag, issue and metadata receiver roles into one type.
 */
package com.jetbrains.tests.specification

interface IdentifiableMetadataReceiver: IdReceiver, TagReceiver, IssueReceiver, MetadataReceiver
