/*
 * Builds the TMS virtual-file path of a specification element from the given connection's id and
 * the element's own id.
 */
@file:JvmName("TmsFileSystemPathKt")

package com.jetbrains.test.ide.tms.vfs

import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

fun IdentifiableTestSpecificationElement.fileSystemPath(connection: TmsConnectionDescriptor) = TmsFileSystemPath(connection.id, id)
