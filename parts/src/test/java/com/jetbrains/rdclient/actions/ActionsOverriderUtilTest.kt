/*
 * Runs replaceActionCopyPresentation, addActionToGroup and removeActionFromGroup against a
 * registrar backed by a plain map from id to action. Each registration, replacement and group
 * change can therefore be read straight from the map or the group.
 */
package com.jetbrains.rdclient.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class ActionsOverriderUtilTest {
  /**
   * The constructor text becomes the template presentation text; null leaves the replacing action
   * with no text of its own.
   */
  private class Named(text: String?) : AnAction() {
    init { templatePresentation.text = text }
    override fun actionPerformed(e: AnActionEvent) {}
  }

  private class Registrar(val actions: MutableMap<String, AnAction>) : ActionRuntimeRegistrar {
    override fun getUnstubbedAction(actionId: String): AnAction? = actions[actionId]
    override fun replaceAction(actionId: String, newAction: AnAction) { actions[actionId] = newAction }
    /**
     * Matches by identity, returning the first id whose action is this very instance, or null.
     */
    override fun getId(action: AnAction): String? = actions.entries.firstOrNull { it.value === action }?.key
  }

  /** The replacing action takes the replaced one's presentation; one replacing an unregistered id keeps its own. */
  @Test
  fun replacingCopiesTheOldPresentation() {
    val registrar = Registrar(mutableMapOf("Rename" to Named("Rename...")))
    val proxy = Named(null)
    replaceActionCopyPresentation("Rename", proxy, registrar)
    // After replacement the map holds the proxy itself under the old id, and the proxy carries the
    // old action's text.
    assertSame(proxy, registrar.getUnstubbedAction("Rename"))
    assertEquals("Rename...", proxy.templatePresentation.text)

    val fresh = Named("Own")
    replaceActionCopyPresentation("NotRegistered", fresh, registrar)
    assertEquals("Own", fresh.templatePresentation.text)
  }

  /** An action is added to and removed from a registered group by id; an unknown action id leaves the group as it is. */
  @Test
  fun groupsGainAndLoseActionsById() {
    val group = DefaultActionGroup()
    val action = Named("Run")
    val registrar = Registrar(mutableMapOf("Tools" to group, "Run" to action))
    addActionToGroup("Tools", "Run", registrar)
    // No action is registered as Missing, so this call leaves the group as it was.
    addActionToGroup("Tools", "Missing", registrar)
    assertEquals(listOf(action), group.getChildren(null).toList())
    removeActionFromGroup("Tools", "Run", registrar)
    assertEquals(0, group.getChildren(null).size)
  }
}
