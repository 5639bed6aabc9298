/*
 * Lists the manage.py commands for a Django module in a popup and runs the one the user picks. The
 * module comes from the event or else from the project. On a choice, the command's execute is
 * queued to run later on the UI thread. Closing the popup with Shift+Enter makes the command
 * prompt for free-text arguments instead of using its default parameter hook.
 */
package com.jetbrains.django.manage.deperecated;

import com.intellij.ide.actions.GotoActionBase;
import com.intellij.ide.util.gotoByName.ChooseByNamePopup;
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent;
import com.intellij.ide.util.gotoByName.ListChooseByNameModel;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.actions.manage.ManageTaskActions;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.manage.BaseCommand;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeprecatedRunManageTaskActionOld extends GotoActionBase {

   @Override
   protected void gotoActionPerformed( final AnActionEvent e ) {
      final Presentation presentation = DjangoUtil.updateDjangoRequiredAction( e );
      // Assumes the action is only invoked when the Django requirements hold; with assertions
      // disabled, this check does nothing.
      assert presentation.isEnabled() && presentation.isVisible() : "Django requirements for action are not satisfied";

      final Project project = e.getData( CommonDataKeys.PROJECT );
      if (project == null) return;

      final Module module = getModuleWithDjango( e, project );
      if (module == null) {
         return;
      }

      ListChooseByNameModel<BaseCommand> model = new ListChooseByNameModel<BaseCommand>(
            project,
            DjangoBundle.message( "django.popup.prompt.text" ),
            DjangoBundle.message( "django.popup.find.not.found" ),
            ManageTaskActions.getInstance().getCommands( module ) );
      final ChooseByNamePopup popup = ChooseByNamePopup.createPopup( project, model, getPsiContext( e ) );
      // Shows the whole command list before anything is typed.
      popup.setShowListForEmptyPattern( true );
      popup.invoke( new ChooseByNamePopupComponent.Callback() {
         public void onClose() {
            // Resets myInAction only while it still names this action class.
            if (DeprecatedRunManageTaskActionOld.class.equals( myInAction )) {
               myInAction = null;
            }
         }

         public void elementChosen( final Object element ) {
            final boolean askForArguments = popup.isClosedByShiftEnter();
            final BaseCommand action = (BaseCommand)element;
            if (action != null) {
               // Runs once the popup has closed and no modal dialog is showing. Null parameters
               // make execute obtain the arguments itself.
               ApplicationManager.getApplication().invokeLater( new Runnable() {
                  public void run() {
                     action.execute( module, null, askForArguments );
                  }
               }, ModalityState.NON_MODAL );
            }
         }
      }, ModalityState.current(), false );
   }

   @Nullable
   private static Module getModuleWithDjango( @NotNull final AnActionEvent e, @NotNull final Project project ) {
      // The event's module is used only if it has the Django facet. Otherwise the project's Django
      // module is looked up, which may be null.
      Module module = e.getData( LangDataKeys.MODULE );
      if (module == null || !DjangoFacet.isPresent( module )) {
         module = DjangoUtil.getDjangoModule( project );
      }

      return module;
   }
}
