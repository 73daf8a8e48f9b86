/*
 * Checks the Gson adapters for Album and AlbumPage on hand-written JSON. An album or its artist
 * may come as one object or as an array, and ids may be numbers or strings. Alternate key names
 * are accepted, and missing or null keys map to fixed defaults. The Gson built here registers only
 * these two adapters, so every other type, such as Track, is read by Gson's reflection.
 */
package com.music.teezerprime

import com.google.gson.GsonBuilder
import com.music.teezerprime.data.api.AlbumTracksResponse
import com.music.teezerprime.data.api.AlbumsResponse
import com.music.teezerprime.data.model.Album
import com.music.teezerprime.data.model.AlbumPage
import com.music.teezerprime.data.model.AlbumPageTypeAdapter
import com.music.teezerprime.data.model.AlbumTypeAdapter
import com.music.teezerprime.data.model.Track
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The album adapters as MusicRepository registers them for the music API's answers. */
class AlbumAdaptersTest {
    private val gson = GsonBuilder()
        .registerTypeAdapter(Album::class.java, AlbumTypeAdapter())
        .registerTypeAdapter(AlbumPage::class.java, AlbumPageTypeAdapter())
        .create()

    @Test
    fun albumAsObjectOrArrayWithArtistAsObjectOrArray() {
        // The first album uses the array form with both artist key styles, id/name and
        // artist_id/artist_name. The second gives its id as a string and its artist as a single
        // object.
        val list = gson.fromJson(
            """{"success":1,"album":[
                {"album_id":201,"album_title":"Marées","artist":[{"id":101,"name":"Léa Marin"},{"artist_id":104,"artist_name":"Nora Vega"}]},
                {"album_id":"202","cover_album":"c.png","artist":{"id":101,"name":"Léa Marin"},"is_favorite":true}]}""",
            AlbumsResponse::class.java
        ).album!!
        assertEquals(listOf(201L, 202L), list.map { it.albumId })
        assertEquals(listOf(listOf("Léa Marin", "Nora Vega"), listOf("Léa Marin")), list.map { a -> a.artist!!.map { it.name } })
        assertEquals(listOf(101L, 104L), list[0].artist!!.map { it.id })
        assertEquals(true, list[1].isFavorite)

        // An album given as one object rather than an array still decodes. With no artist key, the
        // artist list is empty, not null.
        val one = gson.fromJson("""{"album":{"album_id":203,"album_title":"Vent d'Ouest"}}""", AlbumTracksResponse::class.java).album!!
        assertEquals(203L, one.albumId)
        assertEquals("Vent d'Ouest", one.albumTitle)
        assertEquals(emptyList<Any>(), one.artist)
    }

    @Test
    fun albumMissingKeysAndJsonNull() {
        // The adapter treats an absent key and a JSON null alike, so both strings must decode to
        // the same defaults.
        for (json in listOf("{}", """{"album_id":null,"album_title":null,"artist":null,"is_favorite":null,"label":null,"cover_album":null,"release_date":null}""")) {
            val album = gson.fromJson(json, Album::class.java)
            assertEquals(Album(albumId = 0L, artist = emptyList(), isFavorite = null), album)
        }
        // A track without an album (JSON null) keeps the rest of the track.
        val tracks = gson.fromJson("""[{"track_id":301,"album":null},{"track_id":302,"album":{"album_id":201}}]""", Array<Track>::class.java)
        assertNull(tracks[0].album)
        assertEquals(301L, tracks[0].trackId)
        assertEquals(201L, tracks[1].album!!.albumId)
    }

    @Test
    fun albumPageContributorsTracksAndFlags() {
        // Here contributors comes as one object and the flag uses the is_fav key. The track list
        // sits under tracks.data, with each track's artists under artist_track.
        val page = gson.fromJson(
            """{"id":201,"title":"Marées","contributors":{"id":101,"name":"Léa Marin"},"is_fav":true,
                "tracks":{"data":[{"track_id":301,"track_title":"Marées","artist_track":[{"id":101,"name":"Léa Marin"}]},{"track_id":302}]}}""",
            AlbumPage::class.java
        )
        assertEquals(201L, page.id)
        assertEquals(listOf(101L), page.contributors!!.map { it.id })
        assertEquals(listOf(301L, 302L), page.tracks!!.data!!.map { it.id })
        assertEquals("Léa Marin", page.tracks!!.data!![0].contributors!![0].name)
        assertEquals(true, page.isFavorite)

        // This is the other form: contributors as an array, the flag as is_favorite, and no tracks
        // key, which still yields an empty data list.
        val many = gson.fromJson("""{"id":202,"contributors":[{"id":101},{"id":104}],"is_favorite":false}""", AlbumPage::class.java)
        assertEquals(listOf(101L, 104L), many.contributors!!.map { it.id })
        assertEquals(emptyList<Any>(), many.tracks!!.data)
        assertEquals(false, many.isFavorite)

        // When keys are missing or null, the page's favourite flag defaults to false, whereas
        // Album above keeps null.
        for (json in listOf("{}", """{"id":null,"title":null,"contributors":null,"tracks":null,"is_favorite":null}""")) {
            val empty = gson.fromJson(json, AlbumPage::class.java)
            assertEquals(0L, empty.id)
            assertNull(empty.title)
            assertEquals(emptyList<Any>(), empty.contributors)
            assertEquals(emptyList<Any>(), empty.tracks!!.data)
            assertEquals(false, empty.isFavorite)
        }
    }
}
