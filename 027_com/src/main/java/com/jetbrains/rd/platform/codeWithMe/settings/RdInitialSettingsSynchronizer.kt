/*
 * Pushes the starting values of persistent settings components into an RdSettingsStorageService
 * for a project or the application. sendInitialSettings listens on the matching settings-component
 * extension point, and each descriptor it reports goes through sendSettingsForComponentIfNeeded.
 * That method loads the component class, skips components the service does not sync and logs
 * registration problems. It then takes the state from an already created service, or reads
 * serialized XML from a roamable storage. Depending on the state class and its binding, values go
 * out either per property or as one value keyed by the component name, each gated by
 * shouldSendInitialValue and written through sendInitialValueToModel.
 */
package com.jetbrains.rd.platform.codeWithMe.settings

import com.intellij.codeWithMe.ClientId
import com.intellij.configurationStore.ComponentSerializationUtil
import com.intellij.configurationStore.StateStorageBase
import com.intellij.configurationStore.XmlSerializer
import com.intellij.configurationStore.__platformSerializer
import com.intellij.configurationStore.getStateSpecOrError
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl
import com.intellij.ide.settings.SettingsComponentDescriptor
import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.impl.stores.stateStore
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.extensions.ExtensionPointListener
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.platform.settings.JsonElementSettingSerializerDescriptor
import com.intellij.platform.settings.PersistenceStateComponentPropertyTag
import com.intellij.platform.settings.SettingDescriptor
import com.intellij.serialization.xml.createSettingKey
import com.intellij.util.xmlb.BeanBinding
import com.intellij.util.xmlb.KotlinxSerializationBinding
import com.intellij.util.xmlb.SerializationFilter
import com.intellij.util.xmlb.deserializeNestedBindingInto
import com.intellij.util.xmlb.isPropertySkipped
import com.intellij.util.xmlb.jdomToJson
import com.jetbrains.rd.platform.codeWithMe.settings.SettingsLogsUtils.traceForKey
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.jdom.Element
import org.jetbrains.annotations.TestOnly

object RdInitialSettingsSynchronizer {
  /**
   * Sends the initial settings values of all registered settings components to the model.
   */
  internal fun sendInitialSettings(
    lifetime: Lifetime,
    componentManager: ComponentManager,
    settingsService: RdSettingsStorageService,
  ) {
    // Only Project and Application managers have a settings extension point here; any other
    // manager logs an error and no listener is registered, so nothing is ever sent.
    val epName = when (componentManager) {
      is Project -> SettingsComponentDescriptor.PROJECT_EP_NAME
      is Application -> SettingsComponentDescriptor.APPLICATION_EP_NAME
      else -> {
        logger.error("Unsupported component manager type: ${componentManager.javaClass.name}")
        return
      }
    }
    val point = componentManager.extensionArea.getExtensionPoint(epName)
    // Passing true makes the listener also run for extensions already registered at this point,
    // not only later ones. The nested disposable detaches the listener when the lifetime ends.
    point.addExtensionPointListener(object : ExtensionPointListener<SettingsComponentDescriptor> {
      override fun extensionAdded(extension: SettingsComponentDescriptor, pluginDescriptor: PluginDescriptor) {
        sendSettingsForComponentIfNeeded(componentManager, settingsService, extension)
      }
    }, true, lifetime.createNestedDisposable())
  }

  /**
   * Every problem found here is only logged, so sending continues regardless. getDeclaredMethod
   * finds only a no-argument noStateLoaded declared on this exact class, so an override inherited
   * from a superclass still triggers the error.
   */
  private fun checkSettingsClass(componentManager: ComponentManager, pluginDescriptor: PluginDescriptor, settingsClass: Class<*>, stateSpec: State) {
    val noStateLoaded = "noStateLoaded"
    try {
      settingsClass.getDeclaredMethod(noStateLoaded)
    }
    catch (e: NoSuchMethodException) {
      logger.error("Settings class ${settingsClass.name} does not override $noStateLoaded method,synchronization may work incorrectly")
    }

    // Only IdeaPluginDescriptorImpl exposes the container descriptors needed for the check.
    // Per-client components with another descriptor type log an error unless the descriptor
    // implements IgnorePerClientCheck; other components only trace. Both paths return here.
    if (pluginDescriptor !is IdeaPluginDescriptorImpl) {
      if (stateSpec.perClient) {
        if (pluginDescriptor is IgnorePerClientCheck) {
          return
        }
        logger.error("Plugin descriptor for ${settingsClass.name} is not a IdeaPluginDescriptorImpl, can't check if ${settingsClass.name} is registered as a per-client service. Descriptor class: ${pluginDescriptor.javaClass.name}")
      } else {
        logger.trace { "Plugin descriptor for ${settingsClass.name} is not a IdeaPluginDescriptorImpl, skipping the settings service check. Descriptor class: ${pluginDescriptor.javaClass.name}" }
      }
      return
    }

    val containerDescriptor = when (componentManager) {
      is Project -> pluginDescriptor.projectContainerDescriptor
      is Application -> pluginDescriptor.appContainerDescriptor
      else -> {
        logger.error("Unsupported component manager type: ${componentManager.javaClass.name}")
        return
      }
    }
    // A service counts as matching when the settings class is named as either its implementation
    // or its interface.
    val serviceDescriptor = containerDescriptor.services.find {
      it.serviceImplementation == settingsClass.name || it.serviceInterface == settingsClass.name
    }
    // A missing XML registration is an error only for per-client components; other components may
    // be registered by annotation instead, so they only trace.
    if (serviceDescriptor == null) {
      if (stateSpec.perClient) {
        logger.error("Settings class ${settingsClass.name} is marked as per-client (@State(perClient = true)), but not registered as a service in the XML file." +
                     " It must be declared as a per-clientservice (client=\"all\")")
      } else {
        logger.trace { "Failed to find service descriptor for ${settingsClass.name}, maybe it is marked with @Service" }
      }
      return
    }
    // A per-client component must be registered with client kind ALL; any other kind logs an
    // error.
    if (stateSpec.perClient && serviceDescriptor.client != ClientKind.ALL) {
      logger.error("Settings service ${settingsClass.name} is marked as per-client (@State(perClient = true))," +
                   " but not registered as a per-client service (client=\"all\")")
    }
  }

  // Sends initial settings for a single component, except for those that should not be sent
  private fun sendSettingsForComponentIfNeeded(componentManager: ComponentManager,
                                               settingsService: RdSettingsStorageService,
                                               descriptor: SettingsComponentDescriptor) {
    // Throws IllegalStateException when not run under the local client id; because this runs from
    // the extension listener, the exception surfaces there.
    check(ClientId.isCurrentlyUnderLocalId) { "Sending initial settings values must be called under local clientId" }
    logger.trace { "Processing settings for ${descriptor.implementationClass} for ${componentManager.javaClass.simpleName}" }

    val settingsClass = componentManager.loadClass<PersistentStateComponent<*>>(descriptor.implementationClass, descriptor.pluginDescriptor)
    val stateSpec = settingsClass.getStateSpecOrError()

    // Sync is decided per component name from @State, so unsynced components are not even checked
    // by checkSettingsClass.
    if (!settingsService.isComponentSynced(stateSpec.name)) {
      logger.trace { "Skipping ${stateSpec.name} component because it isn't synced" }
      return
    }
    checkSettingsClass(componentManager, descriptor.pluginDescriptor, settingsClass, stateSpec)

    val pluginId = descriptor.pluginDescriptor.pluginId.idString
    val stateClass = ComponentSerializationUtil.getStateClass<Any>(settingsClass)

    // A loaded service provides its state directly, otherwise the serialized state is read from the storage
    val initialState: Any?
    val serializedState: Element?
    val existingService = componentManager.getServiceIfCreated(settingsClass)
    // getServiceIfCreated does not create the service, so exactly one of initialState and
    // serializedState is set by this branch; either can still be null.
    if (existingService != null) {
      logger.traceForKey(stateSpec.name) { "Getting state of ${stateSpec.name} from a loaded service ${settingsClass.name}" }
      initialState = existingService.state
      serializedState = null
    } else {
      logger.traceForKey(stateSpec.name) { "Getting serialized state of ${stateSpec.name} from a storage, service is not loaded yet" }
      initialState = null
      serializedState = loadSerializedState(componentManager, stateSpec)
    }


    // For raw Element state the whole XML tree becomes one value under the component name, with no
    // per-property split.
    if (stateClass == Element::class.java) {
      val nonNullSerializedState = (initialState as Element?) ?: serializedState
      sendSerializedElement(stateSpec, settingsService, nonNullSerializedState, pluginId)
      return
    }
    // A BeanBinding is sent property by property; a KotlinxSerializationBinding is sent as one
    // value. Any other binding logs an error and sends nothing.
    val binding = __platformSerializer().getRootBinding(stateClass)
    when (binding) {
      is BeanBinding -> sendSerializedBeanBinding(binding, stateSpec, settingsService, initialState, serializedState, pluginId)
      is KotlinxSerializationBinding -> sendKotlinxSerializedState(binding, stateSpec, settingsService, initialState, serializedState, pluginId, stateClass)
      else -> logger.error("Unsupported binding type for settings class ${settingsClass.name}: ${binding.javaClass.name}")
    }
  }

  private fun loadSerializedState(componentManager: ComponentManager, stateSpec: State): Element? {
    val store = componentManager.stateStore
    val manager = store.storageManager
    // sortedBy on a Boolean puts non-deprecated storages first. For example, with storages [A
    // deprecated roamable, B not deprecated non-roamable, C not deprecated roamable], the order is
    // B, C, A, and C is chosen as the first roamable one.
    val storageSpec = stateSpec.storages.sortedBy { it.deprecated }.firstOrNull { it.roamingType.isRoamable() }
    if (storageSpec == null) {
      logger.error("Failed to choose a storage for ${stateSpec.name} settings component")
      return null
    }
    val storage = manager.getStateStorage(storageSpec)
    // Only StateStorageBase can hand back the serialized element of one component; other storage
    // types log an error and yield null.
    if (storage is StateStorageBase<*>) {
      return getSerializedState(storage, stateSpec.name)
    } else {
      logger.error("Failed to get serialized state for ${stateSpec.name}, expected StateStorageBase, found ${storage.javaClass.name}")
      return null
    }
  }

  private fun sendSerializedBeanBinding(
    binding: BeanBinding,
    stateSpec: State,
    settingsService: RdSettingsStorageService,
    initialState: Any?,
    serializedState: Element?,
    pluginId: String,
  ) {
    // When the service is loaded its live state object is used directly; otherwise a fresh bean is
    // created. Stored XML is only ever deserialized into that fresh bean, because serializedState
    // is non-null only when initialState is null.
    val state = initialState ?: binding.newInstance()

    val serializationFilter = XmlSerializer.getJdomSerializer().defaultSerializationFilter
    for (propertyBinding in binding.bindings) {
      // Each bean property gets its own key built from the component name and the property name,
      // and each key is gated separately.
      val settingKey = createSettingKey(stateSpec.name, propertyBinding.propertyName)
      if (shouldSendInitialValue(settingsService, stateSpec, settingKey)) {
        if (serializedState != null) {
          // Only the property about to be sent is read from the stored XML, so the state is filled
          // one property at a time as the loop goes.
          deserializeNestedBindingInto(state, serializedState, propertyBinding)
        }

        @Suppress("UNCHECKED_CAST")
        val isSkipped = isPropertySkipped(serializationFilter as SerializationFilter, propertyBinding, binding, state, true)
        val jsonValue = if (isSkipped) null else propertyBinding.toJson(state, null)

        sendInitialValueToModel(jsonValue, settingKey, pluginId, settingsService, stateSpec, state.javaClass)
      }
    }
  }

  private fun sendSerializedElement(
    stateSpec: State,
    settingsService: RdSettingsStorageService,
    serializedState: Element?,
    pluginId: String,
  ) {
    // A null element is still sent, as a null value, once the key passes the gate.
    if (!shouldSendInitialValue(settingsService, stateSpec, stateSpec.name)) return
    val json = serializedState?.jdomToJson()
    sendInitialValueToModel(json, stateSpec.name, pluginId, settingsService, stateSpec, Element::class.java)
  }

  private fun sendKotlinxSerializedState(
    binding: KotlinxSerializationBinding,
    stateSpec: State,
    settingsService: RdSettingsStorageService,
    initialState: Any?,
    serializedState: Element?,
    pluginId: String,
    stateClass: Class<*>,
  ) {
    if (!shouldSendInitialValue(settingsService, stateSpec, stateSpec.name)) return
    // Live state wins; stored XML is converted only when no service exists. If both are null, null
    // is sent.
    val jsonValue = initialState?.let { binding.toJson(it, null) }
                    ?: serializedState?.let { binding.deserializeToJson(it) }
    sendInitialValueToModel(jsonValue, stateSpec.name, pluginId, settingsService, stateSpec, stateClass)
  }

  // Sends a JSON element as a single setting value
  private fun sendInitialValueToModel(
    rawJsonElement: JsonElement?,
    settingKey: String,
    pluginId: String,
    settingsService: RdSettingsStorageService,
    stateSpec: State,
    stateClass: Class<*>,
  ) {
    val jsonElement = fixInitialValue(settingKey, rawJsonElement)
    logger.traceForKey(settingKey) { "Set initial value for $settingKey: $jsonElement" }
    val pluginIdObj = PluginId.getId(pluginId)
    // Every descriptor is tagged as a local XML value and linked back to its component name and
    // state class.
    val settingTags = listOf(LocalXMLValueTag, PersistenceStateComponentPropertyTag(stateSpec.name, stateClass))
    val settingDescriptor = SettingDescriptor(settingKey, pluginIdObj, settingTags, JsonElementSettingSerializerDescriptor)
    settingsService.setItem(settingDescriptor, jsonElement)
  }

  // Ensures the "CodeInsightSettings" value is an object with a "name" entry
  private fun fixInitialValue(
    settingKey: String,
    value: JsonElement?,
  ): JsonElement? {
    // For the CodeInsightSettings key, an object keeps its entries and gains "name":"state",
    // overwriting any existing name entry because it is put last. For example, {"a":1} becomes
    // {"a":1,"name":"state"}.
    if (settingKey == "CodeInsightSettings" && value is JsonObject) {
      val fixedValue = buildJsonObject {
        value.forEach { (key, value) ->
          put(key, value)
        }
        put("name", JsonPrimitive("state"))
      }
      @Suppress("SENSELESS_COMPARISON")
      if (fixedValue !== value) {
        logger.traceForKey(settingKey) { "Fixed value: $value => $fixedValue for $settingKey" }
      }
      return fixedValue
    }
    // A null CodeInsightSettings value becomes {"name":"state"}. Non-object, non-null values and
    // all other keys pass through unchanged.
    if (settingKey == "CodeInsightSettings" && value == null) {
      val fixedValue = buildJsonObject {
        put("name", JsonPrimitive("state"))
      }
      @Suppress("SENSELESS_COMPARISON")
      if (fixedValue !== value) {
        logger.traceForKey(settingKey) { "Fixed value: $value => $fixedValue for $settingKey" }
      }
      return fixedValue
    }
    return value
  }

  private fun shouldSendInitialValue(
    settingsService: RdSettingsStorageService,
    stateSpec: State,
    settingKey: String,
  ): Boolean {
    // The decision to send belongs to the service and is based on the remote setting looked up by
    // key. When sending, a mismatch between allowedInCwm and @State(perClient) only logs an error,
    // and the value is still sent.
    val remoteSetting = settingsService.getRemoteSetting(null, settingKey)
    val shouldSend = settingsService.shouldSendInitialValue(remoteSetting)
    if (!shouldSend) {
      logger.traceForKey(settingKey) { "Skipping $settingKey, because we should not send the initial value for it" }
      return false
    } else {
      // A missing remote setting counts as not allowed, so a per-client component without one logs
      // the mismatch error.
      val isAllowed = remoteSetting?.allowedInCwm ?: false
      if (isAllowed != stateSpec.perClient) {
        logger.error("Setting $settingKey is synchronized as ${if (isAllowed) "allowed" else "not allowed"} in CWM," +
                     "but marked with @State(perClient = ${stateSpec.perClient})")
      }
    }
    return true
  }

  private fun <T> getSerializedState(storage: StateStorageBase<T>, componentName: String): Element? {
    // Reads the current storage data for just the named component, with archive set to false.
    return storage.getSerializedState(storage.storageData, null, componentName, archive = false)
  }

  // Plugin descriptors implementing this interface skip the per-client service registration check
  @TestOnly
  interface IgnorePerClientCheck
}
