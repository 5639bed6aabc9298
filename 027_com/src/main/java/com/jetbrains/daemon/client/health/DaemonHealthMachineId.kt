/*
 * Supplies a machine UUID stored in a file under the data directory. On first access it reads that
 * file; if reading or parsing fails, it generates a random UUID and writes it, creating the parent
 * directories. The result is computed once per instance.
 */
package com.jetbrains.daemon.client.health

import java.nio.file.Path
import kotlin.io.path.createParentDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
class DaemonHealthMachineId(dataDirectory: Path) {
    val value: Uuid? by lazy {
        val machineIdFilePath = dataDirectory.resolve(DAEMON_HEALTH_MACHINE_ID_FILE_NAME)
        readOrGenerate(machineIdFilePath)
    }

    private fun readOrGenerate(file: Path): Uuid? {
        return runCatching {
            file.readText().trim().let(Uuid::parse)
        }.getOrElse {
            val value = Uuid.random()
            runCatching {
                file.createParentDirectories().writeText(value.toString())
            }.getOrElse {
                // Returning null here, rather than the unsaved UUID, keeps an unpersisted id out
                // of reports.
                return null
            }
            value
        }
    }
}

const val DAEMON_HEALTH_MACHINE_ID_FILE_NAME = "daemon_health_machine_id"
