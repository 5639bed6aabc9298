/*
 * Logs a usage statistics event each time TMS content is shown, tagged with the TMS service id.
 * When an instance is created, it subscribes itself to MultipleTmsView.updates on the application
 * message bus. Each contentIsDisplayedFor callback then logs TMS_CONTENT_DISPLAYED for the related
 * project. The bus connection stays open until dispose.
 */
package com.jetbrains.test.ide.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.MessageBusConnection
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.test.ide.tms.view.MultipleTmsView
import com.jetbrains.test.ide.tms.view.TmsViewPanelsListener

class TmsFeatureUsageCollector : CounterUsagesCollector(), TmsViewPanelsListener, Disposable {
    /**
     * The subscription is made in the property initializer, so events arrive as soon as the
     * collector exists, with no separate start call.
     */
    private val messageBusConnection: MessageBusConnection = ApplicationManager.getApplication().messageBus.connect().apply {
        subscribe(MultipleTmsView.updates, this@TmsFeatureUsageCollector)
    }

    override fun getGroup(): EventLogGroup = TMS_EVENTS_GROUP

    override fun contentIsDisplayedFor(connectionDescriptor: TmsConnectionDescriptor, relatedProject: Project) {
        // The descriptor's serviceId fills the tms_service_id field, which accepts only the values
        // listed where the event is registered.
        TMS_CONTENT_DISPLAYED.log(relatedProject, connectionDescriptor.serviceId)
    }

    /**
     * Closes the bus connection through both disconnect and Disposer, so no more display callbacks
     * reach this collector.
     */
    override fun dispose() {
        messageBusConnection.disconnect()
        Disposer.dispose(messageBusConnection)
    }
}
