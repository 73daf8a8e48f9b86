package com.music.teezerprime.data.model

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class AlbumAdapterPage : TypeAdapter<AlbumPage>() {
    override fun read(`in`: JsonReader): AlbumPage {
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
        val tracksJson = jsonObject.get("tracks")?.asJsonObject?.get("data")
        // Tracks sit nested under tracks.data; when that is absent the page gets an empty track
        // list.
        val tracks = if (tracksJson != null && !tracksJson.isJsonNull) {
            gson.fromJson<List<TrackAlbumPage>>(tracksJson, object : TypeToken<List<TrackAlbumPage>>() {}.type)
        } else emptyList<TrackAlbumPage>()

        // Missing id falls back to 0L; other absent text fields stay null.
        return AlbumPage(
            id = jsonObject.get("id")?.asLong ?: 0L,
            title = jsonObject.get("title")?.asString,
            cover = jsonObject.get("cover")?.asString,
            cover_xl = jsonObject.get("cover_xl")?.asString,
            release_date = jsonObject.get("release_date")?.asString,
            label = jsonObject.get("label")?.asString,
            contributors = contributors,
            tracks = AlbumPageTracksData(tracks)
        )
    }

    override fun write(out: JsonWriter, value: AlbumPage) {
        // Pas nécessaire pour la lecture
    }
}
