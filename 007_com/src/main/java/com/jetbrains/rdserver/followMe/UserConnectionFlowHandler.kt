/*
 * Listens to list events and, when the entry for this handler's rdUser appears, binds that entry's
 * connected property to follow followMeManagerConnectableUser's connected property until
 * outer.serviceLifetime ends.
 */
package com.jetbrains.rdserver.followMe

import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.users.ConnectableUser
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.flowInto

internal class UserConnectionFlowHandler(private val rdUser: RdUserModel,
                                       private val followMeManagerConnectableUser: ConnectableUser,
                                       private val outer: BackendUserManager)
  : (IViewableList.Event<ConnectableUser>) -> Unit {
  override fun invoke(event: IViewableList.Event<ConnectableUser>) {
    // Does nothing at all while actionTimestamps() returns null.
    if (ClientFollowMeManager.actionTimestamps() == null) return
    // Skips events that carry no new ConnectableUser value.
    val user = event.newValueOpt as? ConnectableUser ?: return
    // Only the entry wrapping this handler's rdUser is bound; all other entries are ignored.
    if (user.user != rdUser) return
    val followMeManagerUser = followMeManagerConnectableUser
    // Mirror the follow-me user's connection state onto the newly added user
    followMeManagerUser.connected.flowInto(outer.serviceLifetime, user.connected)
  }
}
