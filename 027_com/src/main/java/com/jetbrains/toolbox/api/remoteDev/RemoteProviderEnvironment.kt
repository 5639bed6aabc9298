package com.jetbrains.toolbox.api.remoteDev

/** An environment a [RemoteProvider] lists. */
public interface RemoteProviderEnvironment
