/*
 * Holds the workbooks made from the project and persists them with the platform's state mechanism
 * in the shared Datalore storage file. addWorkbook appends to the list of the current state;
 * loadState swaps in the stored state, so later reads and adds go to the loaded list.
 */
package com.jetbrains.intellij.datalore.services

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.jetbrains.intellij.datalore.DATALORE_STORAGE_FILE
import com.jetbrains.intellij.datalore.models.WorkbookInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The workbooks created from the project.
 */
@State(name = "DataloreWorkbooks", storages = [Storage(DATALORE_STORAGE_FILE)])
class WorkbookService : PersistentStateComponent<WorkbookService.WorkbooksState> {
  class WorkbooksState {
    var workbooks: MutableList<WorkbookInfo> = CopyOnWriteArrayList()
  }

  private var myState = WorkbooksState()

  /**
   * A fresh copy made on each read, so a list a caller already holds does not change with later
   * adds.
   */
  val createdWorkbooks: List<WorkbookInfo> get() = myState.workbooks.toList()

  fun addWorkbook(workbook: WorkbookInfo) {
    myState.workbooks.add(workbook)
  }

  override fun getState(): WorkbooksState = myState

  override fun loadState(state: WorkbooksState) {
    myState = state
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): WorkbookService = project.getService(WorkbookService::class.java)
  }
}
