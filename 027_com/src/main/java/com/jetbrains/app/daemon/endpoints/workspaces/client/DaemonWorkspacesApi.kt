/*
 * Declares the suspending request-style operations a daemon client can run on workspaces and their
 * open methods: listing, deleting, marking as favorite or default, and recording method usages in
 * one batch. Callers get an implementation through the DaemonClient extension at the end, which
 * hands the client's apiHttpClient to DaemonWorkspacesApiImpl.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.client

import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.OpenMethod
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.OpenMethodUsagesBatchInsertRequest
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.Root
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.SetDefaultOpenMethodRequest
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.SetWorkspaceFavoriteRequest
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.Workspace
import com.jetbrains.daemon.client.DaemonClient

/**
 * Every member suspends. The list filters default to null, so listWorkspaces() or
 * listOpenMethods() called without arguments leaves every filter argument null. listWorkspaceRoots
 * is the only call whose declared result may be null instead of a list.
 */
interface DaemonWorkspacesApi {
  /** Insert open method usages in batch */
  public suspend fun batchInsertOpenMethodUsages(
    request: OpenMethodUsagesBatchInsertRequest,
  )

  /** Delete workspace */
  public suspend fun deleteWorkspace(id: String)

  /** Delete open method */
  public suspend fun deleteOpenMethod(id: String)

  /** List open methods */
  public suspend fun listOpenMethods(id: List<String>? = null, workspaceId: String? = null): List<OpenMethod>

  /** List workspace roots */
  public suspend fun listWorkspaceRoots(id: String): List<Root>?

  /** List workspaces */
  public suspend fun listWorkspaces(id: List<String>? = null): List<Workspace>

  /** Set open method default flag */
  public suspend fun setDefaultOpenMethod(id: String, request: SetDefaultOpenMethodRequest)

  /** Set workspace favorite flag */
  public suspend fun setWorkspaceFavorite(id: String, request: SetWorkspaceFavoriteRequest)
}

/**
 * Each call constructs a fresh implementation; nothing is cached on the DaemonClient.
 */
public fun DaemonClient.daemonWorkspacesApi(): DaemonWorkspacesApi = DaemonWorkspacesApiImpl(apiHttpClient)
