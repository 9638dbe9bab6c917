/*
 * Snapshot of the connection state, a status message, and the local and peer IDs.
 */
package com.seldatro.desk

data class DeskStatus(
    val state: DeskConnectionState = DeskConnectionState.Disconnected,
    val message: String = "غير متصل",
    val myId: String = "",
    val peerId: String = ""
)
