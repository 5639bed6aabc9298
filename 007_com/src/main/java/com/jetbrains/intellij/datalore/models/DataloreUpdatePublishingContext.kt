/*
 * Adds a notebook id to the publishing context and passes the file, token and public flag to its
 * parent.
 */
package com.jetbrains.intellij.datalore.models

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile

class DataloreUpdatePublishingContext(
  myFile: VirtualFile,
  token: String,
  @NlsSafe val id: String,
  public: Boolean
) : DatalorePublishingContext(myFile, token, public)
