package com.jetbrains.test.ide.tms.data
