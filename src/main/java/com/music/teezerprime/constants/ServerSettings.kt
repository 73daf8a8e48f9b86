/*
 * Builds server URLs that a system property can send through another server, keeping the original
 * host as the first path segment.
 */
package com.music.teezerprime.constants

import java.net.URI

/**
 * Where the app's servers are. Every URL keeps its default unless the `teezer.server` setting
 * (a system property) names another server, such as the local replacement in stubs/: then
 * `https://host/path?query` becomes `<setting>/host/path?query`.
 */
object ServerSettings {
    const val SERVER_PROPERTY = "teezer.server"

    fun url(default: String): String {
        val server = System.getProperty(SERVER_PROPERTY)?.trimEnd('/') ?: return default
        val uri = URI(default)
        return server + "/" + uri.host + uri.rawPath.orEmpty() + (uri.rawQuery?.let { "?$it" } ?: "")
    }
}
