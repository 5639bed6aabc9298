/*
 * Message types of the Jupyter messaging protocol; each constant holds in value the exact string
 * used as msg_type in a header.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

/**
 * The msg_type of a message; the constant's name is its wire name upper-cased.
 */
enum class JupyterMessageType(val value: String) {
  /**
   * Each request pairs with a matching reply, except DEBUG_REQUEST, which has no reply constant.
   */
  EXECUTE_REQUEST("execute_request"),
  EXECUTE_REPLY("execute_reply"),
  EXECUTE_INPUT("execute_input"),
  EXECUTE_RESULT("execute_result"),
  INSPECT_REQUEST("inspect_request"),
  INSPECT_REPLY("inspect_reply"),
  COMPLETE_REQUEST("complete_request"),
  COMPLETE_REPLY("complete_reply"),
  HISTORY_REQUEST("history_request"),
  HISTORY_REPLY("history_reply"),
  IS_COMPLETE_REQUEST("is_complete_request"),
  IS_COMPLETE_REPLY("is_complete_reply"),
  COMM_INFO_REQUEST("comm_info_request"),
  COMM_INFO_REPLY("comm_info_reply"),
  KERNEL_INFO_REQUEST("kernel_info_request"),
  KERNEL_INFO_REPLY("kernel_info_reply"),
  SHUTDOWN_REQUEST("shutdown_request"),
  SHUTDOWN_REPLY("shutdown_reply"),
  INTERRUPT_REQUEST("interrupt_request"),
  INTERRUPT_REPLY("interrupt_reply"),
  DEBUG_REQUEST("debug_request"),
  /**
   * STREAM through CLEAR_OUTPUT are the outputs and status messages the kernel broadcasts on the
   * iopub channel.
   */
  STREAM("stream"),
  DISPLAY_DATA("display_data"),
  UPDATE_DISPLAY_DATA("update_display_data"),
  ERROR("error"),
  STATUS("status"),
  CLEAR_OUTPUT("clear_output"),
  /**
   * These two travel on the stdin channel, where JupyterInputReplyMessageBuilder sends the reply.
   */
  INPUT_REQUEST("input_request"),
  INPUT_REPLY("input_reply"),
  COMM_OPEN("comm_open"),
  COMM_MSG("comm_msg"),
  COMM_CLOSE("comm_close"),
  NONE("none")
}
