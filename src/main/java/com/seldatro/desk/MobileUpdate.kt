/*
 * Describes an available update: version, download URL, SHA-256 checksum and notes.
 */
package com.seldatro.desk

data class MobileUpdate(
    val versionCode: Int,
    val versionName: String,
    val url: String,
    val sha256: String,
    val notes: String
)
