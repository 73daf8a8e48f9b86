package com.music.teezerprime.data.model

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class AlbumTypeAdapter : TypeAdapter<Album>() {
    // Albums are only read by this adapter, never written.
    override fun write(out: JsonWriter, value: Album?) {
    }

    /**
     * A missing album_id becomes 0L, and other missing keys become null.
     */
    override fun read(reader: JsonReader): Album {
        val gson = Gson()
        val json = JsonParser.parseReader(reader).asJsonObject

        // "artist" may be a single object or an array of objects
        val artistListRaw = json.get("artist")?.let {
            // An explicit JSON null gives an empty list, the same as a missing key.
            if (it.isJsonNull) {
                emptyList<Artist>()
            } else if (it.isJsonArray) {
                gson.fromJson(it, Array<Artist>::class.java).toList()
            } else {
                // A single artist object is wrapped, so callers always receive a list.
                listOf(gson.fromJson(it, Artist::class.java))
            }
        } ?: emptyList<Artist>()

        return Album(
            album_id = json.get("album_id")?.asLong ?: 0L,
            album_title = json.get("album_title")?.asString,
            cover_album = json.get("cover_album")?.asString,
            artist = artistListRaw,
            is_favorite = json.get("is_favorite")?.asBoolean,
            cover_xl = json.get("cover_xl")?.asString,
            label = json.get("label")?.asString,
            release_date = json.get("release_date")?.asString
        )
    }
}
