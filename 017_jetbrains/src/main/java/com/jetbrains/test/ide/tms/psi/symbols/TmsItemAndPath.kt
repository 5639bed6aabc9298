package com.jetbrains.test.ide.tms.psi.symbols

import com.jetbrains.test.ide.tms.vfs.TmsFileSystemPath
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

/**
 * A TMS Item and its path in the TmsFileSystem
 *
 * @property path - the path in the file system
 * @property element - the actual element
 */
internal data class TmsItemAndPath(
  val path: TmsFileSystemPath,
  val element: IdentifiableTestSpecificationElement,
)
