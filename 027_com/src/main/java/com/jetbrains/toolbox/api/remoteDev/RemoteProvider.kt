package com.jetbrains.toolbox.api.remoteDev

import com.jetbrains.toolbox.api.core.ui.icons.SvgIcon
import com.jetbrains.toolbox.api.core.util.LoadableState
import com.jetbrains.toolbox.api.localization.LocalizableString
import com.jetbrains.toolbox.api.remoteDev.deploy.DiagnosticInfoCollector
import com.jetbrains.toolbox.api.ui.actions.ActionDescription
import com.jetbrains.toolbox.api.ui.components.AccountDropdownField
import com.jetbrains.toolbox.api.ui.components.UiPage
import com.jetbrains.toolbox.platform.image.ImageResource
import java.io.Closeable
import java.net.URI
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Provides a unified framework for managing an environment discovery and status monitoring for different types
 * or remote host technologies—e.g., SSH, WSL2, Amazon Web Services (AWS), Kubernetes, etc.
 *
 * Each concrete implementation of `RemoteProvider` represents a distinct type of remote host
 * and is responsible for:
 * - Discovering relevant environments using the provided environment definitions.
 * - Detecting new or removed environments over time.
 * - Monitoring the status of each environment.
 *
 * @property name The public name of the remote host type. This name is displayed in the UI to users.
 *
 * @see RemoteProviderEnvironment
 */
public abstract class RemoteProvider(public val name: String) : Closeable {

    /**
     * The icon used to represent this remote provider in environment lists.
     * Should be an image suitable for display at sizes around 16x16 pixels.
     */
    public open val iconResource: ImageResource? = null


    /**
     * The icon used to represent this remote provider in environment lists.
     * Should be an SVG icon suitable for display at sizes around 16x16 pixels.
     *
     */
    @Deprecated(message = "Override `iconResource` instead")
    public open val svgIcon: SvgIcon? = null

    /**
     * Indicates whether this provider supports creating new environments of this type.
     */
    public abstract val canCreateNewEnvironments: Boolean

    /**
     * Indicates whether this provider supports single environment without edit/delete options.
     * When true, this provider will only show a single environment entry, disallowing
     * the user from adding/configuring more than one environment within this provider.
     */
    public abstract fun isSingleEnvironment(): Boolean

    /**
     * A resource for the icon displayed when no environments are present.
     * This icon is shown in the empty state of the environment list view.
     * Should be an image suitable for display at a moderate large size.
     */
    public open val noEnvironmentsIconResource: ImageResource? = null

    /**
     * A resource for the icon displayed when no environments are present.
     * This icon is shown in the empty state of the environment list view.
     * Should be an SVG icon suitable for display at a moderate large size.
     *
     */
    @Deprecated(message = "Override `noEnvironmentsIconResource` instead")
    public open val noEnvironmentsSvgIcon: SvgIcon? = null

    /**
     * A short description displayed when no environments are present.
     * Provides context about what this environment type represents or how to use it.
     */
    public open val noEnvironmentsDescription: String? = null

    /**
     * The text for the call-to-action button when no environments are present.
     * This button typically prompts users to create their first environment.
     */
    public open val noEnvironmentsCtaText: LocalizableString? = null

    /**
     * The description shown while environments are being loaded.
     */
    public open val loadingEnvironmentsDescription: LocalizableString? = null

    /**
     * The environments of this provider, together with their loading state.
     */
    public abstract val environments: Flow<LoadableState<List<RemoteProviderEnvironment>>>

    /**
     * Additional actions are to be added to the overall action panel.
     */
    public open val additionalPluginActions: StateFlow<List<ActionDescription>> = MutableStateFlow(emptyList())

    /**
     * Tells the plugin whether the environment list currently visible or hidden.
     *
     * @param visibilityState a [ProviderVisibilityState] value that indicates whether the user interface is currently displaying this environment.
     *
     */
    public abstract fun setVisible(visibilityState: ProviderVisibilityState)

    /**
     * The page displayed when the user requests a new remote environment.
     *
     * @return A [UiPage] to be displayed to the user when they request
     *         a new remote environment, or `null` by default.
     */
    public open val newEnvironmentUiPage: UiPage? get() = null

    /**
     * When it's only possible to create a new environment for an already known account,
     * consider providing an [AccountDropdownField].
     *
     * @return A [AccountDropdownField] for account selection or `null` if not required.
     */
    public open val accountDropDown: AccountDropdownField? get() = null

    /**
     * A page that replaces the default page of this provider.
     *
     * @return A [UiPage] to be displayed instead, or `null` by default.
     */
    public open val overrideUiPage: UiPage? get() = null

    /**
     * Handles an [URI].
     *
     * @param uri The associated URI to handle.
     */
    public abstract suspend fun handleUri(uri: URI)

    /**
     * An additional provider that collects diagnostic specific for this provider.
     */
    public open val diagnosticInfoCollector: DiagnosticInfoCollector? get() = null

    /**
     * Instructs the provider to reload the environment state(s).
     */
    public open fun refresh() {
        // The default is not a no-op. Calling refresh on a provider that does not override it
        // throws NotImplementedError, so callers must not assume every provider supports it.
        // Overrides must not call super, or they fail the same way.
        throw NotImplementedError("Default RemoteProvider.refresh() implementation")
    }
}
