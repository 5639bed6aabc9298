// Stand-in for the IDE host (its SSH module): the connection settings of a remote SDK's credentials.
package com.intellij.ssh

import com.intellij.remote.RemoteCredentials

fun RemoteCredentials.connectionBuilder(): ConnectionBuilder = RemoteCredentialsUtil.connectionBuilder(this, null)
