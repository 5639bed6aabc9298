package com.jetbrains.toolbox.api.remoteDev

/** Whether a [RemoteProvider]'s page is shown, handed to [RemoteProvider.setVisible]. */
public interface ProviderVisibilityState
