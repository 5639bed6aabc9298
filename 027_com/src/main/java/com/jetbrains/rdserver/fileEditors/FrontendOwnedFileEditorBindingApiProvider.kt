/*
 * Registers FrontendOwnedFileEditorBindingApi with the backend RPC sink, so remote calls described
 * by its descriptor are served by a FrontendOwnedFileEditorBindingApiImpl built in the lambda.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.platform.rpc.backend.RemoteApiProvider
import com.intellij.platform.split.fileEditor.FrontendOwnedFileEditorBindingApi
import fleet.rpc.remoteApiDescriptor

class FrontendOwnedFileEditorBindingApiProvider : RemoteApiProvider {
  override fun RemoteApiProvider.Sink.remoteApis() {
    val descriptor = remoteApiDescriptor<FrontendOwnedFileEditorBindingApi>()
    remoteApi(descriptor) {
      FrontendOwnedFileEditorBindingApiImpl()
    }
  }
}
