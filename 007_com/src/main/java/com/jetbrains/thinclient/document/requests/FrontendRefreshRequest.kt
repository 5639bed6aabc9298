/*
 * A refresh request with an empty debug description, whose model is an RdRefreshRequest built with
 * no arguments.
 */
package com.jetbrains.thinclient.document.requests

import com.jetbrains.rd.ide.model.RdRefreshRequest
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rdclient.requests.FrontendSimpleRequest

class FrontendRefreshRequest : FrontendSimpleRequest() {
  override fun debugDescription(): String = ""

  override fun createModel(): RdRequest = RdRefreshRequest()
}
