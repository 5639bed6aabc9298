/*
 * Builds AsyncActionUpdateRequest objects that describe an action update for the backend, along
 * with small accessors that read ids from data contexts, requests, presentation factories and
 * presentations. Requests go through three chained overloads. The first unpacks an AnActionEvent
 * into place, context, UI kind and factory id. The second turns the context into a timestamp model
 * set. The third normalizes the place and maps the UI kind to its model.
 */
package com.jetbrains.rdclient.actions.cwm

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.ActionToolbarPresentationFactory
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.util.Key
import com.jetbrains.ide.model.uiautomation.ComponentId
import com.jetbrains.rd.ide.model.ActionTimestampSetModel
import com.jetbrains.rd.ide.model.ActionUiKindModel
import com.jetbrains.rd.ide.model.AsyncActionUpdateRequest
import com.jetbrains.rd.ide.model.ControlTimestampModel
import com.jetbrains.rd.ide.model.PopupKindModel
import com.jetbrains.rd.ide.model.ToolbarKindModel
import com.jetbrains.rdclient.actions.normalizeActionPlace

private val updateIdKey = Key.create<Int>("rdclient.cwm.FrontendActionUpdateUtils.updateId")

/**
 * Stores the update id in the data context under a key private to this file, so only this property
 * reads or writes it.
 */
internal var DataContext.updateId: Int?
  get() = DataManager.getInstance().loadFromDataContext(this, updateIdKey)
  set(value) {
    DataManager.getInstance().saveInDataContext(this, updateIdKey, value)
  }

/**
 * Scans the request's timestamp models in order and returns the controlId of the first
 * ControlTimestampModel whose id is non-null; other model kinds are skipped, and the result is
 * null when none match.
 */
internal val AsyncActionUpdateRequest.componentId: ComponentId?
  get() = timestampSetModel.models.firstNotNullOfOrNull { (it as? ControlTimestampModel)?.controlId }

/**
 * Null for any factory that is not an ActionToolbarPresentationFactory.
 */
internal val PresentationFactory.id: Int?
  get() = (this as? ActionToolbarPresentationFactory)?.id

/**
 * Reads the id that a toolbar factory puts on its presentations; null when the presentation
 * carries no such property.
 */
internal val Presentation.factoryId: Int?
  get() = getClientProperty(ActionToolbarPresentationFactory.ID_KEY)

internal fun createActionUpdateRequest(backendActionId: String, actionEvent: AnActionEvent): AsyncActionUpdateRequest {
  return createActionUpdateRequest(backendActionId, actionEvent.place, actionEvent.dataContext, actionEvent.uiKind,
                                   actionEvent.presentation.factoryId)
}

internal fun createActionUpdateRequest(
  backendActionId: String,
  place: String,
  context: DataContext,
  uiKind: ActionUiKind,
  factoryId: Int?
): AsyncActionUpdateRequest {
  // The timestamp set is derived from the context here; callers that already hold a set call the
  // next overload directly.
  val timestampSetModel = ActionTimestampModelProvider.createTimestampModelSet("", context, true)
  return createActionUpdateRequest(backendActionId, place, uiKind, factoryId, timestampSetModel)
}

internal fun createActionUpdateRequest(
  backendActionId: String,
  place: String,
  uiKind: ActionUiKind,
  factoryId: Int?,
  timestampSetModel: ActionTimestampSetModel
): AsyncActionUpdateRequest {
  val normalizedPlace = normalizeActionPlace(place)
  // Only toolbar and popup kinds pass their flags on; any other kind becomes a plain
  // ActionUiKindModel with no flags.
  val uiKindModel = when (uiKind) {
    is ActionUiKind.Toolbar ->
      ToolbarKindModel(uiKind.isHorizontal)

    is ActionUiKind.Popup ->
      PopupKindModel(uiKind.isMainMenu, uiKind.isSearchPopup)

    else ->
      ActionUiKindModel()
  }
  return AsyncActionUpdateRequest(backendActionId, timestampSetModel, normalizedPlace, uiKindModel, factoryId)
}
