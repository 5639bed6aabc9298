package com.jetbrains.thinclient.fileEditors

import com.jetbrains.thinclient.fs.ThinClientVirtualFile

/**
 * Represents the result of attempting to locate the corresponding file on the host side for a given frontend virtual file.
 */
internal sealed interface HostFileLookup {
  /**
   * Host-side file corresponding to the frontend virtual file.
   *
   * @property file The resolved host-side virtual file.
   */
  class Found(val file: ThinClientVirtualFile) : HostFileLookup

  /**
   * The client and host were expected to share the same file system,
   * but no matching file exists on the host for the given frontend file.
   */
  object Missing : HostFileLookup

  /**
   * The client and host do not share a common file system (e.g., one is local, the other is remote),
   * so mapping the file is not possible in this context.
   */
  object Unsupported : HostFileLookup
}
