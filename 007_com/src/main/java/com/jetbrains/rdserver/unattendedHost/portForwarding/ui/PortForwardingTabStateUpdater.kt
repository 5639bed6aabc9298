/*
 * Keeps the port-forwarding tab's rows in step with per-client port events. Each callback first
 * drops non-user TCP ports, then uses findForwardedPortUiDataForPort to locate the matching row in
 * the shared PortForwardingTabState and changes one property on it. Only portAdded and portRemoved
 * change the row lists. The other callbacks do nothing when no row matches. The companion object
 * holds an encoded table of log messages, which are decoded on first use and then cached.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortListener
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.portForwarding.utils.ForwardedPortUtil
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardPortUiDataFactory
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import javax.swing.Icon

/**
 * Every row built here is bound to the lifetime passed in, and every lookup and edit goes through
 * the state passed in.
 */
class PortForwardingTabStateUpdater(
    private val lifetime: Lifetime,
    private val state: PortForwardingTabState,
) : PerClientPortListener {

    override fun portAdded(session: ClientAppSession, port: ForwardedPort) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return

        // While state.isSaving is true, added ports are dropped, so a port reported during saving
        // gets no row from this callback.
        if (state.isSaving) return

        // A port that already matches a row gets no second row, so a repeated add is harmless.
        if (findForwardedPortUiDataForPort(port) != null) {
            return
        }

        val newItem = ForwardPortUiDataFactory.createUiDataFromForwardedPort(lifetime, port)
        state.addForwardedPort(newItem)
    }

    override fun portRemoved(session: ClientAppSession, port: ForwardedPort) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return

        // When no row matches, this logs and returns without touching the state.
        val forwardedPortUiData = findForwardedPortUiDataForPort(port) ?: let {
            logger.info(decodeString(2010371790, 2010362502, 138514705650624L.toInt()))
            return
        }
        state.removeForwardedPort(forwardedPortUiData)
    }

    override fun nameChanged(
        session: ClientAppSession,
        port: ForwardedPort,
        oldName: String?,
        newName: String?,
    ) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return

        val forwardedPortUiData = findForwardedPortUiDataForPort(port) ?: return
        // A null newName becomes an empty string. A row without a nameProperty is left unchanged.
        forwardedPortUiData.nameProperty?.set(newName ?: "")
    }

    override fun descriptionChanged(
        session: ClientAppSession,
        port: ForwardedPort,
        oldDescription: String?,
        newDescription: String?,
    ) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return

        val forwardedPortUiData = findForwardedPortUiDataForPort(port) ?: return
        // Same rule as for names: null becomes an empty string, and a row without a
        // descriptionProperty is skipped.
        forwardedPortUiData.descriptionProperty?.set(newDescription ?: "")
    }

    override fun iconChanged(session: ClientAppSession, port: ForwardedPort, oldIcon: Icon?, newIcon: Icon?) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return

        // A null newIcon is ignored, so this callback never clears an icon. Rows whose status has
        // no icon property are skipped as well.
        if (newIcon == null) return
        val forwardedPortUiData = findForwardedPortUiDataForPort(port) ?: return
        val icon = forwardedPortUiData.statusProperty?.icon ?: return
        icon.set(newIcon)
    }

    override fun tooltipChanged(session: ClientAppSession, port: ForwardedPort, oldTooltip: String?, newTooltip: String?) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return

        val forwardedPortUiData = findForwardedPortUiDataForPort(port) ?: return
        // Unlike the name and description, a null tooltip is passed through as is.
        forwardedPortUiData.tooltipProperty?.set(newTooltip)
    }

    override fun becameReadOnly(session: ClientAppSession, port: ForwardedPort, reason: String?) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return

        val forwardedPortUiData = findForwardedPortUiDataForPort(port) ?: let {
            logger.info(decodeString(-935422345, 935404635, 6712098476920L.toInt()))
            return
        }
        // The row is marked read-only, and the reason, which may be null, replaces its tooltip.
        forwardedPortUiData.isReadOnlyProperty().set(true)
        forwardedPortUiData.tooltipProperty?.set(reason)
    }

    override fun exposedUrlChanged(session: ClientAppSession, port: ForwardedPort, newUrl: String) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return

        val forwardedPortUiData = findForwardedPortUiDataForPort(port) ?: return
        // For exposed ports, the URL is shown in the local port value column.
        forwardedPortUiData.localPortValueProperty?.set(newUrl)
    }

    override fun stateChanged(session: ClientAppSession, port: ForwardedPort, newState: ServerSocketPortState) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return

        val forwardedPortUiData = findForwardedPortUiDataForPort(port)
        // The row recomputes whatever depends on the socket state. A missing row is ignored
        // without logging.
        forwardedPortUiData?.updateStateDependentData(newState)
    }

    private fun findForwardedPortUiDataForPort(port: ForwardedPort): ForwardedPortUiData? {
        // The per-client reversed check comes first, so a port that is both reversed and exposed
        // is searched among reverseForwardPorts.
        val findIn = if (port.configuration.isPerClientReversedForwardedPort) {
            state.reverseForwardPorts
        } else if (port.configuration.isExposedPort) {
            state.exposedPorts
        } else {
            state.directForwardPorts
        }

        // The second clause parses the row's remote port text. For example, text "8080" matches a
        // port whose targetPortNumber is 8080, while non-numeric text gives null and never
        // matches. The first matching row wins.
        val data = findIn.find {
            it.forwardedPortProperty.value?.targetPortNumber?.equals(port) ?: false ||
            it.remotePortValueProperty.value.toIntOrNull() == port.targetPortNumber
        }
        // Every lookup is logged, misses included, where the name and port are printed as null.
        logger.info(
            decodeString(1371583613, -1371593272, 71757390213503L.toInt()) + data?.name +
                decodeString(1371583612, 1371596254, 71757390213503L.toInt()) + data?.forwardedPortProperty?.value
        )
        return data
    }

    companion object {
        /**
         * Both arrays have 13 slots and share the same indexes. The decoded slot stays null until
         * decodeString first asks for that index.
         */
        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        // Builds the table of encoded strings; entries are decoded lazily by decodeString.
        init {
            // Each segment is XORed character by character with key xor masks[index % 7]. The
            // character after a segment gives the next segment's length. A second source is then
            // read with its own key and starting length, and the loop stops once that second
            // source runs out.
            val masks = intArrayOf(8, 99, 125, 86, 13, 25, 102)
            val strings = arrayOfNulls<String>(13)
            var count = 0
            var data = ""
            var length = data.length
            var segmentLength = 8
            var key = 113
            var offset = -1
            var lastPart = false
            while (true) {
                offset++
                val chars = data.substring(offset, offset + segmentLength).toCharArray()
                for (index in chars.indices) {
                    chars[index] = (chars[index].code xor (key xor masks[index % 7])).toChar()
                }
                strings[count++] = String(chars).intern()
                offset += segmentLength
                if (offset < length) {
                    segmentLength = data[offset].code
                    continue
                }
                if (lastPart) break
                lastPart = true
                data = ""
                length = data.length
                segmentLength = 13
                key = 126
                offset = -1
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(13)
        }

        /**
         * The logger is keyed to the companion class, not to the outer class.
         */
        private val logger: Logger = Logger.getInstance(Companion::class.java)

        private fun decodeString(id: Int, seed: Int, salt: Int): String {
            // Three call arguments are XORed and masked to 16 bits to choose the index, so callers
            // must pass a triple that lands in 0..12.
            val index = (id xor salt xor 0x4508) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                val shifts = intArrayOf(
                    32, 95, 213, 185, 98, 91, 120, 138, 19, 250,
                    124, 38, 157, 174, 0, 145, 30, 237, 115, 243,
                    207, 107, 176, 209, 87, 18, 149, 160, 147, 229,
                    49, 104, 202, 223, 187, 12, 181, 134, 56, 65,
                    221, 76, 169, 111, 118, 183, 182, 184, 28, 122,
                    227, 119, 45, 217, 75, 67, 242, 46, 33, 201,
                    192, 161, 10, 13, 241, 22, 73, 135, 17, 232,
                    193, 27, 142, 96, 249, 137, 103, 148, 105, 113,
                    205, 9, 239, 47, 2, 247, 21, 64, 48, 254,
                    214, 114, 6, 90, 44, 143, 159, 180, 60, 252,
                    4, 123, 101, 72, 15, 20, 16, 228, 168, 82,
                    208, 233, 230, 186, 77, 236, 68, 246, 222, 26,
                    179, 231, 40, 225, 210, 219, 164, 62, 172, 63,
                    86, 197, 206, 170, 200, 212, 24, 175, 94, 144,
                    43, 251, 162, 178, 154, 1, 83, 167, 39, 110,
                    79, 5, 41, 152, 29, 3, 125, 224, 112, 85,
                    81, 97, 92, 127, 50, 132, 55, 188, 253, 153,
                    171, 136, 108, 35, 156, 146, 102, 140, 53, 100,
                    151, 99, 23, 78, 139, 42, 198, 131, 234, 150,
                    130, 215, 238, 80, 173, 52, 11, 220, 109, 191,
                    255, 59, 54, 88, 36, 37, 34, 7, 226, 117,
                    163, 203, 129, 195, 116, 240, 165, 84, 126, 71,
                    89, 93, 31, 121, 177, 155, 211, 199, 166, 189,
                    128, 51, 194, 244, 106, 61, 69, 245, 133, 14,
                    25, 204, 57, 218, 66, 216, 196, 58, 70, 8,
                    141, 190, 235, 158, 248, 74,
                )
                // The first encoded character picks a shift from the 256-entry table. Masking with
                // 0xff keeps the lookup in range.
                val shift = shifts[chars[0].code and 0xff]
                val mixed = seed xor salt
                // Even and odd positions use separate keys: the low and high bytes of seed xor
                // salt, each minus the shift and wrapped into 0..255. For example, a low byte of
                // 10 with a shift of 30 gives -20, which becomes 236.
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // After each character, its key is rotated right by 3 within 8 bits and
                        // XORed with the decoded character. Each output therefore depends on the
                        // earlier decoded characters of the same parity, so the string must be
                        // decoded from the start.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // The result is interned and stored, so later calls with the same index return the
                // cached string without decoding again.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
