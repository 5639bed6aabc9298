package org.jetbrains.plugins.notebooks.jupyter.remote

/**
 * A file or directory on a remote Jupyter server: the server's authority (host:port, the key of the known remote
 * servers) and the names below the server's root. No names is the server's root itself.
 */
data class JupyterRemotePath(val authority: String, val names: List<String> = emptyList()) {
  val name: String? get() = names.lastOrNull()

  val nameOrAuthority: String get() = name ?: authority

  val isAuthority: Boolean get() = names.isEmpty()

  val parent: JupyterRemotePath? get() = if (isAuthority) null else JupyterRemotePath(authority, names.dropLast(1))

  /** The path as the server's contents API names it, e.g. "dir/a.ipynb". */
  val jupyterPath: String get() = names.joinToString("/")

  val fullPath: String get() = if (isAuthority) authority else "$authority/$jupyterPath"

  fun child(name: String): JupyterRemotePath = JupyterRemotePath(authority, names + name)

  override fun toString(): String = fullPath

  companion object {
    /** "127.0.0.1:8888/dir/a.ipynb" (leading and doubled slashes ignored) as a remote path. */
    fun parse(fullPath: String): JupyterRemotePath {
      val parts = fullPath.split('/').filter { it.isNotEmpty() }
      require(parts.isNotEmpty()) { "No server authority in \"$fullPath\"" }
      return JupyterRemotePath(parts.first(), parts.drop(1))
    }
  }
}

object RemotePath {
  private const val UNSAFE = "%\\/:*?\"<>|"

  /** A remote name as a local file name: '%' and the characters local file systems refuse (the port's ':') become %XX. */
  fun escapeLocalPathForRemoteUsage(name: String): String = buildString {
    for (c in name) {
      if (c in UNSAFE) append('%').append("%02X".format(c.code)) else append(c)
    }
  }
}
