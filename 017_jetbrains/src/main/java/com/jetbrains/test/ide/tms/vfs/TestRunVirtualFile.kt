/*
 * Virtual file for a test run, adding nothing to TmsAreaElementVirtualFile beyond fixing its
 * element type to TestRun.
 */
package com.jetbrains.test.ide.tms.vfs

import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.tests.specification.TestRun

class TestRunVirtualFile(testRun: TestRun, fileSystemPath: TmsFileSystemPath,
                         relatedConnection: TmsConnectionDescriptor, tmsDataController: TmsDataStorage)
  : TmsAreaElementVirtualFile<TestRun>(testRun, fileSystemPath, relatedConnection, tmsDataController)
