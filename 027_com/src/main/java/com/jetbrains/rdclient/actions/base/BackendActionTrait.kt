package com.jetbrains.rdclient.actions.base

/** An action of the frontend that stands for a backend action or group: its work is done on the backend. */
interface BackendActionTrait
