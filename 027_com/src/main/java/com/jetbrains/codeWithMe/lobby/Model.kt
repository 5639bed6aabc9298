/*
 * Registers a contextual serializer for each lobby request, response and helper type, plus
 * java.net.URI, in one module. Two JSON formats then share that module and differ only in how they
 * treat unknown keys when decoding.
 */
package com.jetbrains.codeWithMe.lobby

import java.net.URI
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

internal val lobbyModelSerializerModule = SerializersModule {
  contextual(HideableString::class, HideableString.serializer())
  contextual(ClientConnectedRequest::class, ClientConnectedRequest.serializer())
  contextual(ClientConnectedRequest2::class, ClientConnectedRequest2.serializer())
  contextual(ClientDisconnectedRequest::class, ClientDisconnectedRequest.serializer())
  contextual(ClientDisconnectedRequest2::class, ClientDisconnectedRequest2.serializer())
  contextual(ClientJoinedEvent::class, ClientJoinedEvent.serializer())
  // The suppression covers only the call on the next line, silencing the deprecation warning on
  // that serializer reference.
  @Suppress("DEPRECATION")
  contextual(CodeWithMeFeature::class, CodeWithMeFeature.Companion.CodeWithMeFeatureSerializer())
  @Suppress("DEPRECATION")
  contextual(CodeWithMePlatform::class, CodeWithMePlatform.Companion.CodeWithMePlatformSerializer())
  contextual(CodeWithMeTransport::class, CodeWithMeTransport.Companion.CodeWithMeTransportSerializer())
  contextual(CreateSessionRequest::class, CreateSessionRequest.serializer())
  contextual(CreateSessionResponse::class, CreateSessionResponse.serializer())
  contextual(HeartbeatRequest::class, HeartbeatRequest.serializer())
  contextual(HeartbeatResponse::class, HeartbeatResponse.serializer())
  contextual(JoinPollRequest::class, JoinPollRequest.serializer())
  contextual(JoinPollResponse::class, JoinPollResponse.serializer())
  contextual(JoinRequest::class, JoinRequest.serializer())
  contextual(JoinResponse::class, JoinResponse.serializer())
  contextual(RemoveSessionRequest::class, RemoveSessionRequest.serializer())
  contextual(ServerInfoResponse::class, ServerInfoResponse.serializer())
  contextual(SessionInfoRequest::class, SessionInfoRequest.serializer())
  contextual(SessionInfoResponse::class, SessionInfoResponse.serializer())
  contextual(StunTurnServer::class, StunTurnServer.serializer())
  contextual(WsRelayClientConnectionData::class, WsRelayClientConnectionData.serializer())
  contextual(WsRelayHostConnectionData::class, WsRelayHostConnectionData.serializer())
  contextual(TurnAllocationInfo::class, TurnAllocationInfo.serializer())
  // URI is a Java class with no built-in kotlinx serializer, so it needs the custom one registered
  // here.
  contextual(URI::class, UriAsStringSerializer)
  contextual(SessionToken::class, SessionToken.serializer())
  contextual(SessionAuthTokenResponse::class, SessionAuthTokenResponse.serializer())
  contextual(SessionPrejoinResponse::class, SessionPrejoinResponse.serializer())
}

val lobbyModelServerJsonFormat = Json {
  // Pretty printing only changes the encoded text's layout. Decoding accepts either form.
  prettyPrint = true
  // Extra JSON keys with no matching property are silently dropped during decoding.
  ignoreUnknownKeys = true
  serializersModule = lobbyModelSerializerModule
}

val lobbyModelClientJsonFormat = Json {
  prettyPrint = true
  // Decoding fails with an exception on any key the target class does not declare, so a field
  // added to a payload is rejected by this format.
  ignoreUnknownKeys = false
  serializersModule = lobbyModelSerializerModule
}
