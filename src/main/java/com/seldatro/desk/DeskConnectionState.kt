package com.seldatro.desk

enum class DeskConnectionState { Disconnected, Connecting, Reconnecting, Ready, AwaitingApproval, Connected }
