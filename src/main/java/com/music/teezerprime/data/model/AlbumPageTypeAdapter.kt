/*
 * Reads an album page by hand from Gson's tree model, so that contributors sent as an array or a
 * single object, explicit nulls and two spellings of the favourite flag all still give an
 * AlbumPage with defaults instead of failing. Nested lists go through a plain Gson, and writing
 * produces nothing, so the adapter only reads.
 */
package com.music.teezerprime.data.model

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class AlbumPageTypeAdapter : TypeAdapter<AlbumPage>() {
    override fun read(`in`: JsonReader): AlbumPage {
        // A fresh Gson without this adapter registered, so nested contributors and tracks use
        // Gson's default reflection.
        val gson = Gson()
        val jsonObject = JsonParser.parseReader(`in`).asJsonObject

        // Parsing des contributeurs (flexible)
        val contributorsJson = jsonObject.get("contributors")
        // Contributors may be an array, a single object, absent or null; a single object becomes a
        // one-element list, absent or null an empty list.
        val contributors = if (contributorsJson != null && !contributorsJson.isJsonNull) {
            if (contributorsJson.isJsonArray) {
                gson.fromJson<List<ArtistAlbumPage>>(contributorsJson, object : TypeToken<List<ArtistAlbumPage>>() {}.type)!!
            } else {
                listOf(gson.fromJson(contributorsJson, ArtistAlbumPage::class.java))
            }
        } else emptyList<ArtistAlbumPage>()

        // Parsing des pistes (flexible)
        // An explicit JSON null reads like a missing key.
        fun value(key: String) = jsonObject.get(key)?.takeUnless { it.isJsonNull }

        // asJsonObject throws if tracks is present but not an object; an object without data gives
        // an empty list.
        val tracksJson = value("tracks")?.asJsonObject?.get("data")
        // Tracks sit nested under tracks.data; when that is absent the page gets an empty track
        // list.
        val tracks = if (tracksJson != null && !tracksJson.isJsonNull) {
            gson.fromJson<List<TrackAlbumPage>>(tracksJson, object : TypeToken<List<TrackAlbumPage>>() {}.type)
        } else emptyList<TrackAlbumPage>()

        // Missing id falls back to 0L; other absent text fields stay null.
        return AlbumPage(
            id = value("id")?.asLong ?: 0L,
            title = value("title")?.asString,
            cover = value("cover")?.asString,
            coverXl = value("cover_xl")?.asString,
            releaseDate = value("release_date")?.asString,
            label = value("label")?.asString,
            contributors = contributors,
            tracks = AlbumPageTracksData(tracks),
            isFavorite = (value("is_favorite") ?: value("is_fav"))?.asBoolean ?: false
        )
    }

    override fun write(out: JsonWriter, value: AlbumPage) {
        // Pas nécessaire pour la lecture
    }
}
