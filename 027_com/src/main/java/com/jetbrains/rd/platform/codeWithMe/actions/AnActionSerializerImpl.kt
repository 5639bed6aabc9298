/*
 * Converts actions to and from an RPC payload: an action becomes an ActionRegistrationModel
 * wrapped in a SerializedValue through ActionModelSerializer, and deserialization reads it back
 * with that same serializer before fromModel rebuilds the action.
 */
package com.jetbrains.rd.platform.codeWithMe.actions

import com.intellij.ide.rpc.AnActionSerializer
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.rd.createLifetime
import com.intellij.util.application
import com.intellij.util.asDisposable
import com.jetbrains.rd.actions.fromModel
import com.jetbrains.rd.actions.toBeModel
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import fleet.openmap.SerializedValue
import kotlinx.coroutines.CoroutineScope

class AnActionSerializerImpl : AnActionSerializer {
  override fun serializeToRpc(action: AnAction, scope: CoroutineScope): SerializedValue? {
    // The model gets a lifetime derived from the caller's coroutine scope plus the current client
    // session; if toBeModel yields null, no payload is produced and null is returned.
    return action.toBeModel(
      scope.asDisposable().createLifetime(),
      ClientSessionsUtil.getCurrentSession(application),
    )?.let { model: ActionRegistrationModel ->
      SerializedValue.fromDeserializedValue(model, ActionModelSerializer)
    }
  }

  override fun deserializeFromRpc(serializedValue: SerializedValue): AnAction? {
    return serializedValue.get(ActionModelSerializer).fromModel()
  }
}
