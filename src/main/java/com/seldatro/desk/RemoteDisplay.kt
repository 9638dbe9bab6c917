package com.seldatro.desk

data class RemoteDisplay(val index: Int, val name: String, val width: Int, val height: Int, val isPrimary: Boolean)

data class RemoteDisplayState(val displays: List<RemoteDisplay> = emptyList(), val selectedIndex: Int = 0)
