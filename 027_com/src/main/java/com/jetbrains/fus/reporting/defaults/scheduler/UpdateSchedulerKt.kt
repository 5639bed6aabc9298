package com.jetbrains.fus.reporting.defaults.scheduler
