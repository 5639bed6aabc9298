package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/**
 * The null default lets decoding succeed when clients omit this flag.
 */
@Serializable
public data class ChangeAnnotationSupport(
  /**
   * Whether the client groups edits with equal labels into tree nodes, for instance all edits
   * labelled with "Changes in Strings" would be a tree node.
   */
  public val groupsOnLabel: Boolean? = null,
)
