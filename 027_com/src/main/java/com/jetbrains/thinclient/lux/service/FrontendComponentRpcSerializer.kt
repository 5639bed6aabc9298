/*
 * Turns JComponent values received over RPC into Swing Wrapper placeholders and fills each one
 * with the Lux frontend panel whose id the DTO carries. Values are never serialized here.
 * Deserialization reads a LuxComponentDto on the EDT, creates an empty Wrapper and hands both to
 * an application service. That service attaches the panel at once if the client service already
 * knows it. Otherwise it keeps the wrapper weakly in a waiting list keyed by lux id until the
 * panel stream reports that id.
 */
package com.jetbrains.thinclient.lux.service

import com.intellij.ide.rpc.CustomTypeRpcSerializer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.ui.components.panels.Wrapper
import com.intellij.util.application
import com.jetbrains.ide.model.uiautomation.BeneluxView
import com.jetbrains.rd.platform.codeWithMe.lux.LuxComponentDto
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.thinclient.lux.LuxClientService
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import fleet.openmap.SerializedValue
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import javax.swing.JComponent

/**
 * Custom serializer/deserializer for [JComponent] instances.
 *
 * Deserialization has to happen on EDT; the resulting [Wrapper] receives the matching Lux panel
 * as soon as it becomes available.
 */
internal class FrontendComponentRpcSerializer : CustomTypeRpcSerializer<JComponent>(JComponent::class) {
  // Components are never serialized on this side.
  override fun serialize(value: JComponent): SerializedValue? {
    return null
  }

  override fun deserialize(serializedValue: SerializedValue): JComponent? {
    // Off the EDT the call logs an error and yields null instead of a component.
    if (!application.isDispatchThread) {
      logger<FrontendComponentRpcSerializer>().error("ComponentDirectTransferId.getComponent() should only be called on EDT")
      return null
    }

        val dto: LuxComponentDto = serializedValue.get(LuxComponentDto.serializer())

        val wrapper = Wrapper()

        // The wrapper may still be empty when returned; its content arrives later if the panel is
        // not yet known.
        ApplicationManager.getApplication().service<LuxPanelBinder>().attachPanelWhenAvailable(wrapper, dto)
    return wrapper
  }

    @Service
    private class LuxPanelBinder : LifetimedService() {
        /**
         * Keyed by lux id, so a second wrapper waiting for the same id replaces the earlier entry.
         */
        private val waitingList: MutableMap<Int, WaitingListItem> = LinkedHashMap()

        init {
            // Each reported panel claims its waiting entry, and it is attached only if the wrapper
            // has not been garbage collected.
            LuxClientService.instance.viewPanels(serviceLifetime) { panel ->
                cleanupWaitingList()
                waitingList.remove(panel.luxId)?.let {
                    it.wrapperRef.get()?.let { wrapperRef ->
                        attachPanel(wrapperRef, panel, it.dto)
                    }
                }
            }
        }

        fun attachPanelWhenAvailable(wrapper: Wrapper, dto: LuxComponentDto) {
            cleanupWaitingList()
            // A missing component and a component without a panel both give a null panel, which
            // sends the wrapper to the waiting list.
            LuxClientService.instance.getComponentById(dto.luxId)?.panel.let { panel ->
                if (panel == null) {
                    waitingList[dto.luxId] = WaitingListItem(WeakReference(wrapper), dto)
                } else {
                    attachPanel(wrapper, panel, dto)
                }
            }
        }

        private fun attachPanel(wrapper: Wrapper, panel: LuxFrontendPanel, dto: LuxComponentDto) {
            associateBeContext(panel, dto)
            wrapper.setContent(panel)
            // When the panel's lifetime ends, the wrapper is emptied so it stops holding the dead
            // panel.
            panel.lifetime.onTermination {
                wrapper.setContent(null)
            }
        }

        private fun associateBeContext(panel: LuxFrontendPanel, dto: LuxComponentDto) {
            BeneluxView(dto.luxId).also { beView ->
                beView.dataId.set(dto.beContextId)
                ConverterStorage.appInstance.storeComponent(panel, beView, panel.lifetime)
            }
        }

        private fun cleanupWaitingList() {
            // Runs before every lookup and insert, so entries whose wrapper was collected do not
            // pile up.
            waitingList.values.removeIf { it.wrapperRef.get() == null }
        }

        private class WaitingListItem(val wrapperRef: WeakReference<Wrapper>, val dto: LuxComponentDto)
    }
}
