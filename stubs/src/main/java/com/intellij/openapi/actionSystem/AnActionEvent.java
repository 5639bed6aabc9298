// Stand-in for the IDE host: the event an action is performed with.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

/**
 * A null presentation given to createFromInputEvent stays null in this stub, unlike the IDE, which
 * puts in a new Presentation.
 */
public class AnActionEvent {
  private final DataContext myDataContext;
  private final Presentation myPresentation;
  private final String myPlace;

  public AnActionEvent(DataContext dataContext, Presentation presentation, String place) {
    myDataContext = dataContext;
    myPresentation = presentation;
    myPlace = place;
  }

  public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
    return new AnActionEvent(dataContext, presentation != null ? presentation : new Presentation(), place);
  }

  public static AnActionEvent createFromInputEvent(java.awt.event.InputEvent event, String place, Presentation presentation, DataContext dataContext) {
    AnActionEvent result = new AnActionEvent(dataContext, presentation, place);
    result.myInputEvent = event;
    return result;
  }

  private java.awt.event.InputEvent myInputEvent;

  public java.awt.event.InputEvent getInputEvent() {
    return myInputEvent;
  }

  public Project getProject() {
    return getData(CommonDataKeys.PROJECT);
  }

  public <T> T getData(DataKey<T> key) {
    return myDataContext.getData(key);
  }

  public DataContext getDataContext() {
    return myDataContext;
  }

  public Presentation getPresentation() {
    return myPresentation;
  }

  public String getPlace() {
    return myPlace;
  }
}
