package com.jetbrains.rdserver

/**
 * Refresh step: prepares the structure model for [viewData], then publishes it to the front-end.
 */
private class StructureRefreshAction(
  private val host: BackendFileStructureHost,
  private val viewData: StructureViewData,
) {
  suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") value: Unit) {
    val model = host.prepareStructureModel(viewData)
    host.sendStructureModelToFrontend(model)
  }
}
