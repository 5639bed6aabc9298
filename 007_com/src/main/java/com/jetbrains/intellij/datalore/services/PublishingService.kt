/*
 * Project-level record, persisted by the platform, that maps each notebook file path to its
 * published notebook's id, owner and public flag. Every call method takes the publishing token
 * from AuthService and throws InvalidTokenException when none is stored. It then runs the request
 * inside locked, so that isLocked reports the notebook meanwhile. Callers get copies of the stored
 * entries, so changing a returned state alters nothing until it is written back, as updatePrivacy
 * does. A NotExistingNotebookException from an update or meta fetch removes the notebook's entry
 * and is then rethrown.
 */
package com.jetbrains.intellij.datalore.services

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.DATALORE_STORAGE_FILE
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.api.DataloreViewController
import com.jetbrains.intellij.datalore.api.InvalidTokenException
import com.jetbrains.intellij.datalore.api.NotExistingNotebookException
import com.jetbrains.intellij.datalore.models.DatalorePublishingContext
import com.jetbrains.intellij.datalore.models.DatalorePublishingNotebookMeta
import com.jetbrains.intellij.datalore.models.DatalorePublishingWorkbookResponse
import com.jetbrains.intellij.datalore.models.DataloreUpdatePrivacyContext
import com.jetbrains.intellij.datalore.models.DataloreUpdatePublishingContext
import com.jetbrains.intellij.datalore.util.FAIL_ICON
import com.jetbrains.intellij.datalore.util.NotificationUtil
import com.jetbrains.intellij.datalore.util.getDisplayTitle
import kotlinx.serialization.SerializationException
import org.apache.http.client.HttpClient
import java.util.concurrent.ConcurrentHashMap

/**
 * The project's published notebooks: for each notebook file, the published notebook's id, owner and
 * share flag, kept from the service's answers. A notebook is locked while a request on it runs.
 */
@State(name = "DataloreNotebookPublishing", storages = [Storage(DATALORE_STORAGE_FILE)])
class PublishingService(private val myProject: Project) : PersistentStateComponent<PublishingService.PublishingState> {

  class PublishedNotebookState(
    var notebookId: String = "",
    var owner: String = "",
    var public: Boolean = false
  ) {
    /**
     * Rebuilds the link from the current field values on each read.
     */
    val link: String get() = DatalorePublishingNotebookMeta(notebookId, owner, public).getLink()

    internal fun copy() = PublishedNotebookState(notebookId, owner, public)
  }

  class PublishingState {
    /**
     * The map is keyed by file path, so a notebook that is moved or renamed no longer finds its
     * entry.
     */
    var notebooks: MutableMap<String, PublishedNotebookState> = ConcurrentHashMap()
  }

  private var myState = PublishingState()
  /**
   * Holds the paths of notebooks whose request is running. locked adds each path and removes it
   * again.
   */
  private val myLocked: MutableSet<String> = ConcurrentHashMap.newKeySet()
  private val myAuthService: AuthService get() = AuthService.getInstance()

  /**
   * Returns a copy, so a caller cannot change the stored entry through it.
   */
  fun getNotebookState(notebook: VirtualFile): PublishedNotebookState? = myState.notebooks[notebook.path]?.copy()

  fun removeNotebookState(notebook: VirtualFile) {
    myState.notebooks.remove(notebook.path)
  }

  fun updateNotebookMapping(notebook: VirtualFile, meta: DatalorePublishingNotebookMeta) {
    myState.notebooks[notebook.path] = PublishedNotebookState(meta.notebookId, meta.owner, meta.public)
  }

  /**
   * Any stored entry counts, whoever its owner is.
   */
  fun isUploadedBySomeone(notebook: VirtualFile): Boolean = myState.notebooks.containsKey(notebook.path)

  /**
   * Uploaded by the owner of the publishing token that is signed in.
   */
  fun isUploadedForOwner(notebook: VirtualFile): Boolean {
    // The owner is null unless the publishing token is confirmed, so with an unconfirmed token
    // this always returns false.
    val owner = myAuthService.getPublishingOwner() ?: return false
    return myState.notebooks[notebook.path]?.owner == owner
  }

  fun isLocked(notebook: VirtualFile): Boolean = myLocked.contains(notebook.path)

  /**
   * Publishes the notebook; null when the service did not answer as expected.
   */
  fun callUpload(notebook: VirtualFile, public: Boolean, client: HttpClient): DatalorePublishingWorkbookResponse? {
    // The token is checked before locking, so a missing token throws without marking the notebook
    // as locked.
    val token = myAuthService.getPublishingToken() ?: throw InvalidTokenException()
    return locked(notebook) {
      // The answer is returned but not stored in the mapping here.
      parse(DataloreViewController.callUpload(DatalorePublishingContext(notebook, token, public), client))
    }
  }

  /**
   * Sends the notebook's content to its published copy and keeps the answered state.
   */
  fun callUpdate(notebook: VirtualFile, client: HttpClient): DatalorePublishingWorkbookResponse? {
    // A notebook with no stored entry returns null without sending any request.
    val state = getNotebookState(notebook) ?: return null
    val token = myAuthService.getPublishingToken() ?: throw InvalidTokenException()
    return locked(notebook) {
      val response = try {
        // Sends the stored public flag, so an update does not change the notebook's privacy.
        parse(DataloreViewController.callUpdate(DataloreUpdatePublishingContext(notebook, token, state.notebookId, state.public), client))
      }
      catch (e: NotExistingNotebookException) {
        removeNotebookState(notebook)
        throw e
      }
      // A null or malformed answer leaves the stored entry as it was.
      response?.also { updateNotebookMapping(notebook, it.notebookMeta) }
    }
  }

  /**
   * Asks the service for the published notebook's meta and keeps it; null when the notebook is not
   * published or the service did not answer as expected. A notebook the service no longer has is forgotten.
   */
  fun fetchAndUpdateNotebookStatus(notebook: VirtualFile, client: HttpClient): PublishedNotebookState? {
    val state = getNotebookState(notebook) ?: return null
    val token = myAuthService.getPublishingToken() ?: throw InvalidTokenException()
    return locked(notebook) {
      val response = try {
        DataloreViewController.callGetMeta(state.notebookId, token, client)
      }
      catch (e: NotExistingNotebookException) {
        removeNotebookState(notebook)
        throw e
      }
      val meta = response?.let {
        try {
          DatalorePublishingNotebookMeta.fromString(it)
        }
        catch (e: SerializationException) {
          LOG.warn("Unexpected notebook meta: $it")
          null
        }
      }
      meta?.let {
        updateNotebookMapping(notebook, it)
        // Reads the entry back after storing it, so the result is a fresh copy.
        getNotebookState(notebook)
      }
    }
  }

  /**
   * Makes the published notebook public or private; the new state.
   */
  fun updatePrivacy(notebook: VirtualFile, public: Boolean, client: HttpClient): PublishedNotebookState? {
    val state = getNotebookState(notebook) ?: return null
    val token = myAuthService.getPublishingToken() ?: throw InvalidTokenException()
    return locked(notebook) {
      // The flag is changed only after the call returns. If the call throws, the stored entry
      // stays as it was.
      DataloreViewController.callUpdatePrivacy(DataloreUpdatePrivacyContext(state.notebookId, public, token), client)
      state.public = public
      // Stores the modified copy, which replaces the entry for that path.
      myState.notebooks[notebook.path] = state
      state.copy()
    }
  }

  fun fireNotebookDeletedNotification(notebook: VirtualFile, title: String) {
    Notification(
      getDisplayTitle(NotificationUtil.DATALORE_NOTIFICATION_GROUP), FAIL_ICON, title, null,
      DataloreBundle.message("datalore.publishing.common.notification.deleted", notebook.name),
      NotificationType.ERROR, null
    ).notify(myProject)
  }

  override fun getState(): PublishingState = myState

  override fun loadState(state: PublishingState) {
    myState = state
  }

  private fun <T> locked(notebook: VirtualFile, request: () -> T): T {
    myLocked.add(notebook.path)
    try {
      // The finally block releases the lock even when the request throws, for example
      // NotExistingNotebookException.
      return request()
    }
    finally {
      myLocked.remove(notebook.path)
    }
  }

  private fun parse(response: String?): DatalorePublishingWorkbookResponse? {
    if (response == null) return null
    return try {
      // A malformed answer is logged and turned into null rather than thrown.
      DatalorePublishingWorkbookResponse.fromString(response)
    }
    catch (e: SerializationException) {
      LOG.warn("Unexpected publishing response: $response")
      null
    }
  }

  companion object {
    private val LOG = Logger.getInstance(PublishingService::class.java)

    @JvmStatic
    fun getInstance(project: Project): PublishingService = project.getService(PublishingService::class.java)
  }
}
