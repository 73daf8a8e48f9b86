package com.music.teezerprime.data.model

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class AlbumTypeAdapter : TypeAdapter<Album>() {
    // Albums are only read by this adapter, never written.
    override fun write(out: JsonWriter, value: Album?) {
    }

    /**
     * A missing album_id becomes 0L, and other missing keys become null.
     */
    override fun read(reader: JsonReader): Album? {
        // A JSON null album (a track without one) reads as null, as Gson's own adapters do.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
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

        // An explicit JSON null reads like a missing key.
        fun value(key: String) = json.get(key)?.takeUnless { it.isJsonNull }

        return Album(
            albumId = value("album_id")?.asLong ?: 0L,
            albumTitle = value("album_title")?.asString,
            coverAlbum = value("cover_album")?.asString,
            artist = artistListRaw,
            isFavorite = value("is_favorite")?.asBoolean,
            cover_xl = value("cover_xl")?.asString,
            label = value("label")?.asString,
            releaseDate = value("release_date")?.asString
        )
    }
}
