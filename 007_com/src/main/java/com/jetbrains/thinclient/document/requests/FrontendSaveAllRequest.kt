/*
 * An internal save-all request with an empty debug description; createModel is declared to return
 * the narrower RdSaveAllRequest type.
 */
package com.jetbrains.thinclient.document.requests

import com.jetbrains.rd.ide.model.RdSaveAllRequest
import com.jetbrains.rdclient.requests.FrontendSimpleRequest

internal class FrontendSaveAllRequest : FrontendSimpleRequest() {
  override fun debugDescription(): String = ""

  override fun createModel(): RdSaveAllRequest = RdSaveAllRequest()
}
