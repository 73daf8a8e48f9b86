/*
 * Stands in for the app's backend (MusicApi, AuthApi, createuser_abonnement.php) and for the
 * catalogue-backed outside APIs (video search, Deezer artists, Wikipedia bios). Keeps accounts and
 * per-user state in memory; callers hold the lock.
 */
package com.music.teezerprime.stubs.server

import java.math.BigInteger
import java.security.MessageDigest
import java.text.Normalizer
import java.util.UUID

/** The catalogue file (stubs/server/catalogue.json), read with Gson. */
internal class Catalogue(val artists: List<CArtist>, val albums: List<CAlbum>, val tracks: List<CTrack>,
                         val playlists: List<CPlaylist>, val videos: List<CVideo>)
internal class CArtist(val id: Long, val name: String, val bio: String?, val related: List<Long>?)
internal class CAlbum(val id: Long, val title: String, val artist: Long, val release_date: String, val label: String)
internal class CTrack(val id: Long, val title: String, val album: Long, val artists: List<Long>, val duration: Int)
internal class CPlaylist(val id: Long, val name: String, val description: String, val section: String, val tracks: List<Long>)
internal class CVideo(val id: String, val title: String, val artist: Long)

/** A playlist: owner 0 for the catalogue's own (and daily mixes, made for mixFor). */
internal class Pl(val id: Long, var name: String, var desc: String, val owner: Long, val section: String?,
                  val tracks: MutableList<Long>, val mixFor: Long = 0, var cover: String? = null, var touched: Long = 0)

internal class Listen(val track: Long, val sourceId: Long?, val sourceType: String?)

internal class Account(val id: Long, val email: String, val name: String, val password: String?, var googleId: String?,
                       val country: String) {
    val token = UUID.randomUUID().toString()
    val follows = LinkedHashSet<Long>()
    val favAlbums = LinkedHashSet<Long>()
    val favTracks = LinkedHashSet<Long>()
    val library = LinkedHashSet<Long>()
    val recents = ArrayList<Listen>()
    var premium = false
    var expiry: String? = null
}

internal class Backend(cat: Catalogue, private val base: String) {
    private val artists = cat.artists.associateBy { it.id }
    private val albums = cat.albums.associateBy { it.id }
    private val tracks = cat.tracks.associateBy { it.id }
    private val videos = cat.videos.associateBy { it.id }
    private val playlists = LinkedHashMap<Long, Pl>().apply {
        cat.playlists.forEach { put(it.id, Pl(it.id, it.name, it.description, 0, it.section, it.tracks.toMutableList())) }
    }
    private val users = LinkedHashMap<Long, Account>()
    private var nextUser = 1L
    private var nextPlaylist = 1001L
    private var clock = 0L

    fun setPremium(userId: Long, premium: Boolean, expiry: String?) {
        val u = users[userId] ?: error("unknown user $userId")
        u.premium = premium
        u.expiry = expiry
    }

    fun trackSeconds(id: String) = id.toLongOrNull()?.let(tracks::get)?.duration
    fun hasVideo(id: String) = id in videos

    fun handle(host: String, path: String, r: Req, country: String): Res = when (host) {
        "api.streamhub.example", "api.dailymix.example" -> api(path, r, country)
        "video.streaming-app.example" -> if (path.isEmpty()) videoSearch(r) else notFound()
        "api.deezer.com" -> deezer(path, r)
        "fr.wikipedia.org" -> if (path == "w/api.php" && r.param("action") == "query") wiki(r) else notFound()
        else -> notFound()
    }

    private fun api(path: String, r: Req, country: String): Res = when (path) {
        "authentification.php" -> auth(r, country)
        "home.php" -> when (r.param("action")) {
            "get_playlists_user_home" -> home(r)
            "get_playlist_tracks" -> playlistTracks(r, r.long("playlist_id"))
            "add_favorite", "remove_favorite" -> setFavorite(r)
            else -> bad("Action inconnue")
        }
        "add_track_recent.php" -> addRecent(r)
        "fetch_youtube_and_send" -> r.long("track_id")?.let(tracks::get)
            ?.let { json("success" to true, "message" to "ok", "track_url" to audio(it.id)) }
            ?: json("success" to false, "message" to "Titre introuvable")
        "fetch_youtube_and_send_video.php" -> r.param("video_id")?.let(videos::get)
            ?.let { json("success" to true, "message" to "ok", "track_url" to "$base/media/video/${it.id}.wav") }
            ?: json("success" to false, "message" to "Vidéo introuvable")
        "creat_playlist_daily_mix.php" -> dailyMix(r)
        "creat_playlist.php" -> when (r.param("action")) {
            "creat_playlist" -> createPlaylist(r)
            "add_track" -> addToPlaylist(r)
            else -> bad("Action inconnue")
        }
        "data_album.php" -> albumPage(r)
        "data_album_track.php" -> albumTracks(r)
        "data_artists.php" -> artistPage(r)
        "add_artist.php" -> toggle(r, "artist_id", artists.keys) { it.follows }
        "add_track.php" -> toggle(r, "track_id", tracks.keys) { it.favTracks }
        "add_album.php" -> toggle(r, "album_id", albums.keys) { it.favAlbums }
        "add_playlist_fav.php" -> toggle(r, "playlist_id", playlists.filterValues { it.owner != r.long("user_id") }.keys) { it.library }
        "playlists.php" -> r.long("id")?.let(playlists::get)
            ?.let { p -> json("playlist" to playlistJ(p, null), "tracks" to p.tracks.map { trackJ(it, null) }) }
            ?: json(404, "message" to "Playlist introuvable")
        "search_teezer" -> search(r)
        "check_abonnement_status.php" -> if (r.long("user_id") == null) bad("user_id requis") else user(r).let { u ->
            json("is_premium" to (u?.premium == true), "expiry" to u?.expiry?.takeIf { u.premium })
        }
        "verify_google_purchase.php" -> verifyPurchase(r)
        "createuser_abonnement.php" -> createAbonnement(r)
        "library.php" -> library(r)
        "tracks.php" -> when (r.param("action")) {
            "get_playlist_tracks" -> playlistTracks(r, r.long("id"))
            "get_fav_track" -> user(r)?.let { u -> json("tracks" to u.favTracks.reversed().map { trackJ(it, u) }) } ?: noUser()
            "get_recent_tracks" -> user(r)?.let { u ->
                json("tracks" to u.recents.map { it.track }.distinct().map { trackJ(it, u) })
            } ?: noUser()
            else -> bad("Action inconnue")
        }
        "remove_track_from_playlist.php" -> removeFromPlaylist(r)
        "recommendations/recommendations.php" -> recommendations(r)
        "recent_data.php" -> recentData(r)
        "update_track.php" -> reorder(r)
        "mobile_update_playlist.php" -> updatePlaylist(r)
        else -> notFound()
    }

    // ---- accounts ----

    private fun auth(r: Req, country: String): Res {
        val email = r.param("email")?.trim()?.lowercase()
        val pw = r.param("password")
        val found = users.values.find { it.email == email }
        fun no(msg: String) = json("success" to 0, "message" to msg)
        fun ok(u: Account, msg: String) = json("success" to 1, "message" to msg, "dataUser" to mapOf("token" to u.token,
            "user" to mapOf("id" to u.id, "name" to u.name, "email" to u.email, "country" to u.country)))
        fun create(name: String, googleId: String?) =
            Account(nextUser++, email!!, name, pw.takeIf { googleId == null }, googleId, country).also { users[it.id] = it }
        return when (r.param("action")) {
            "login_mobil" -> when {
                email.isNullOrEmpty() || pw.isNullOrEmpty() -> no("Email et mot de passe requis")
                found?.password == null -> no("Aucun compte avec cet email et ce mot de passe")
                found.password != pw -> no("Mot de passe incorrect")
                else -> ok(found, "Connexion réussie")
            }
            "register_mobil" -> {
                val name = r.param("username")?.trim()
                when {
                    email.isNullOrEmpty() || pw.isNullOrEmpty() || name.isNullOrEmpty() -> no("Tous les champs sont requis")
                    !email.contains('@') -> no("Email invalide")
                    found != null -> no("Cet email est déjà utilisé")
                    else -> ok(create(name, null), "Inscription réussie")
                }
            }
            "get_login_register_via_google" -> {
                val googleId = r.param("google_id")
                when {
                    email.isNullOrEmpty() || googleId.isNullOrEmpty() -> no("Compte Google invalide")
                    found == null ->
                        ok(create(r.param("name")?.takeIf { it.isNotBlank() } ?: email.substringBefore('@'), googleId), "Inscription réussie")
                    found.googleId != null && found.googleId != googleId -> no("Ce compte est lié à un autre compte Google")
                    else -> ok(found.also { it.googleId = googleId }, "Connexion réussie")
                }
            }
            else -> bad("Action inconnue")
        }
    }

    private fun user(r: Req) = r.long("user_id")?.let(users::get)
    private fun noUser() = json(404, "success" to 0, "message" to "Utilisateur introuvable")
    private fun bad(msg: String) = json(400, "success" to 0, "message" to msg)

    private fun verifyPurchase(r: Req): Res {
        val u = user(r) ?: return noUser()
        if (r.param("subscription_id").isNullOrEmpty() || r.param("purchase_token").isNullOrEmpty()) return bad("Champs manquants")
        return json("success" to u.premium, "message" to if (u.premium) "Abonnement valide" else "Achat introuvable",
            "subscription" to mapOf("valid" to u.premium, "expiry_date" to u.expiry, "auto_renewing" to false))
    }

    private fun createAbonnement(r: Req): Res {
        val u = user(r) ?: return json("success" to 0, "message" to "Utilisateur introuvable")
        return when {
            listOf("section_id", "transaction_id", "payment_method", "status").any { r.param(it).isNullOrEmpty() } ->
                json("success" to 0, "message" to "Champs manquants")
            !u.premium -> json("success" to 0, "message" to "Achat non vérifié")
            else -> json("success" to 1, "message" to "Abonnement enregistré")
        }
    }

    // ---- JSON shapes ----

    private fun cover(kind: String, id: Any) = "$base/media/cover/$kind/$id.png"
    private fun audio(id: Long) = "$base/media/track/$id.wav"
    private fun artistJ(id: Long, u: Account?) = artists.getValue(id).let { a ->
        val pic = cover("artist", a.id)
        mapOf("id" to a.id, "name" to a.name, "picture_medium" to pic, "picture_small" to pic, "picture_big" to pic,
            "picture_xl" to pic, "is_followed" to (u?.follows?.contains(id) == true))
    }

    /** Album keys that AlbumTypeAdapter reads. */
    private fun albumJ(id: Long, u: Account?) = albums.getValue(id).let { al ->
        mapOf("album_id" to al.id, "album_title" to al.title, "cover_album" to cover("album", al.id), "cover_xl" to cover("album", al.id),
            "label" to al.label, "release_date" to al.release_date, "is_favorite" to (u?.favAlbums?.contains(id) == true),
            "artist" to listOf(artistJ(al.artist, u)))
    }

    private fun trackJ(id: Long, u: Account?) = tracks.getValue(id).let { t ->
        mapOf("track_id" to t.id, "track_title" to t.title, "contributors" to t.artists.map { artistJ(it, u) },
            "track_cover" to cover("album", t.album), "duration" to t.duration, "preview_url" to audio(t.id),
            "is_favorite" to (u?.favTracks?.contains(id) == true), "album" to albumJ(t.album, u))
    }

    private fun owner(p: Pl) = users[p.owner]?.name ?: "Teezer"
    private fun plCover(p: Pl) = p.cover ?: cover("playlist", p.id)
    private fun inLibrary(p: Pl, u: Account?) = u != null && (p.owner == u.id || p.id in u.library)
    private fun playlistJ(p: Pl, u: Account?) = mapOf("playlist_id" to p.id, "playlist_name" to p.name,
        "playlist_cover" to plCover(p), "playlist_cover_large" to plCover(p), "playlist_desc" to p.desc,
        "user_playlist_name" to owner(p), "is_in_library" to inLibrary(p, u), "user_id" to p.owner.takeIf { it > 0 })

    private fun recentJ(id: Long) = tracks.getValue(id).let { t ->
        mapOf("track_id" to t.id, "track_title" to t.title, "track_cover" to cover("album", t.album),
            "artist" to t.artists.map { artistJ(it, null) })
    }

    // ---- catalogue pages ----

    private fun tracksOf(artist: Long) = tracks.values.filter { artist in it.artists }

    /** Tracks of the given artists, then of their related artists. */
    private fun mix(seed: Collection<Long>) =
        (seed + seed.flatMap { artists[it]?.related.orEmpty() }).distinct().flatMap(::tracksOf).distinct()

    private fun albumPage(r: Req): Res {
        val al = r.long("album_id")?.let(albums::get) ?: return json(404, "message" to "Album introuvable")
        fun small(a: Long) = artists.getValue(a).let {
            mapOf("id" to it.id, "name" to it.name, "picture_xl" to cover("artist", it.id), "picture_small" to cover("artist", it.id))
        }
        val head = mapOf("id" to al.id, "title" to al.title, "cover" to cover("album", al.id), "cover_xl" to cover("album", al.id),
            "release_date" to al.release_date, "label" to al.label)
        val data = tracks.values.filter { it.album == al.id }.map { t ->
            mapOf("track_id" to t.id, "track_title" to t.title, "track_duration" to t.duration, "preview" to audio(t.id),
                "artist_track" to t.artists.map(::small), "album" to head)
        }
        return json(*head.toList().toTypedArray(), "contributors" to listOf(small(al.artist)),
            "is_favorite" to (user(r)?.favAlbums?.contains(al.id) == true), "tracks" to mapOf("data" to data))
    }

    private fun albumTracks(r: Req): Res {
        val al = r.long("album_id")?.let(albums::get) ?: return json(404, "success" to 0, "message" to "Album introuvable")
        val u = user(r)
        val list = tracks.values.filter { it.album == al.id }
        return json("success" to 1, "message" to "ok", "track" to list.map { t ->
            mapOf("track_id" to t.id, "track_title" to t.title, "track_duration" to t.duration, "track_cover" to cover("album", al.id),
                "track_play_back_url" to audio(t.id), "track_album_id" to al.id, "track_album_name" to al.title,
                "is_fav_track" to (u?.favTracks?.contains(t.id) == true),
                "artist_track" to t.artists.map { mapOf("id" to it, "name" to artists.getValue(it).name) })
        }, "albums" to listOf(albumJ(al.id, u)),
            "artist_list" to (listOf(al.artist) + list.flatMap { it.artists }).distinct().map { artistJ(it, u) })
    }

    private fun artistPage(r: Req): Res {
        val a = r.long("artist_id")?.let(artists::get) ?: return json(404, "success" to "0", "message" to "Artiste introuvable")
        val u = user(r)
        val own = tracksOf(a.id).map { it.id }.toSet()
        return json("success" to "1", "message" to "ok", "artist" to artistJ(a.id, u),
            "albums" to albums.values.filter { it.artist == a.id }.map { al ->
                val c = cover("album", al.id)
                mapOf("id" to al.id, "title" to al.title, "cover" to c, "cover_small" to c, "cover_medium" to c, "cover_big" to c,
                    "cover_xl" to c, "md5_image" to BigInteger(1, MessageDigest.getInstance("MD5").digest(c.toByteArray())).toString(16),
                    "release_date" to al.release_date, "explicit_lyrics" to false,
                    "tracklist" to "$base/api.streamhub.example/data_album_track.php?action=track_by_album&album_id=${al.id}")
            },
            "top_tracks" to own.map { trackJ(it, u) },
            "related_artists" to a.related.orEmpty().map { artistJ(it, u) },
            "playlists" to playlists.values.filter { it.owner == 0L && it.mixFor == 0L && it.tracks.any(own::contains) }
                .map { playlistJ(it, u) },
            "videos" to videos.values.filter { it.artist == a.id }.map {
                mapOf("videoId" to it.id, "title" to it.title, "thumbnail" to cover("video", it.id),
                    "url" to "$base/media/video/${it.id}.wav")
            })
    }

    // ---- per-user state ----

    /** add_*.php: flips membership and answers the new state, 1 = in the set. */
    private fun toggle(r: Req, key: String, known: Set<Long>, set: (Account) -> MutableSet<Long>): Res {
        val u = user(r) ?: return noUser()
        val id = r.long(key) ?: return bad("$key requis")
        if (id !in known) return if (playlists[id]?.owner == u.id) json("success" to 1, "message" to "Votre playlist")
            else json(404, "success" to 0, "message" to "Introuvable")
        val s = set(u)
        val now = !s.remove(id) && s.add(id)
        return json("success" to if (now) 1 else 0, "message" to if (now) "Ajouté" else "Retiré")
    }

    private fun setFavorite(r: Req): Res {
        val u = user(r) ?: return noUser()
        val id = r.long("item_id") ?: return bad("item_id requis")
        val (known, set) = when (r.param("item_type")) {
            "track" -> tracks.keys to u.favTracks
            "album" -> albums.keys to u.favAlbums
            "artist" -> artists.keys to u.follows
            "playlist" -> playlists.keys to u.library
            else -> return bad("item_type inconnu")
        }
        if (id !in known) return json(404, "success" to 0, "message" to "Introuvable")
        if (r.param("action") == "add_favorite") set.add(id) else set.remove(id)
        return json("success" to 1, "message" to "ok")
    }

    private fun library(r: Req): Res {
        val u = user(r) ?: return noUser()
        return when (r.param("action")) {
            "get_fav_artists" -> json("success" to 1, "artist" to u.follows.reversed().map { artistJ(it, u) })
            "get_fav_album" -> json("success" to 1, "album" to u.favAlbums.reversed().map { albumJ(it, u) })
            "get_playlist_by_user" -> json("success" to 1, "playlist" to (playlists.values.filter { it.owner == u.id }.reversed() +
                u.library.reversed().mapNotNull(playlists::get)).distinct().map { playlistJ(it, u) })
            else -> bad("Action inconnue")
        }
    }

    private fun addRecent(r: Req): Res {
        val u = user(r) ?: return noUser()
        val t = r.long("track_id")?.takeIf { it in tracks } ?: return json(404, "success" to 0, "message" to "Titre introuvable")
        u.recents.add(0, Listen(t, r.long("source_id"), r.param("source_type")))
        return json("success" to 1, "message" to "Écoute enregistrée")
    }

    private fun recentData(r: Req): Res {
        val u = user(r) ?: return json("success" to "0", "message" to "Utilisateur introuvable")
        val heard = u.recents.map { tracks.getValue(it.track) }
        return json("success" to "1", "message" to "ok",
            "playlists" to u.recents.filter { it.sourceType == "playlist" }.mapNotNull { it.sourceId?.let(playlists::get) }
                .distinct().map { playlistJ(it, u) },
            "albums" to heard.map { it.album }.distinct().map { albumJ(it, u) },
            "artists" to heard.flatMap { it.artists }.distinct().map { artistJ(it, u) })
    }

    private fun home(r: Req): Res {
        val u = user(r) ?: return json("success" to 0, "message" to "Utilisateur introuvable")
        val followed = u.follows.reversed()
        val near = followed.flatMap { artists[it]?.related.orEmpty() }.distinct().filter { it !in u.follows }
        val heardArtists = u.recents.flatMap { tracks.getValue(it.track).artists }.distinct()
        val editorial = playlists.values.filter { it.owner == 0L && it.mixFor == 0L }
        val popular = tracks.values.sortedByDescending { t -> users.values.sumOf { a -> a.recents.count { it.track == t.id } } }
        val mixes = followed.map { "Mix ${artists.getValue(it).name}" to mix(listOf(it)) } + ("Titres du moment" to popular)
        return json("success" to 1, "message" to "ok",
            "recent_list" to u.recents.map { it.track }.distinct().take(8).map(::recentJ),
            "albums_home_r" to albums.values.filter { it.id !in u.favAlbums }
                .sortedBy { if (it.artist in u.follows || it.artist in near) 0 else 1 }.take(8).map { albumJ(it.id, u) },
            "artists_section_fav" to followed.map { artistJ(it, u) },
            "playlist_section_a" to editorial.map { playlistJ(it, u) },
            "playlists_daily_mix" to playlists.values.filter { it.mixFor == u.id }.map { playlistJ(it, u) },
            "get_home" to editorial.groupBy { it.section }.map { (name, list) ->
                mapOf("section_name" to name, "playlists" to list.map { playlistJ(it, u) })
            },
            "section_track_mix" to mixes.map { (name, list) ->
                mapOf("section_name" to name, "tracks" to list.take(10).map { trackJ(it.id, u) })
            },
            "albums_suggested_history" to albums.values.filter { it.artist in heardArtists }.map { albumJ(it.id, u) },
            "playlists_linked_artists" to editorial.filter { p -> p.tracks.any { t -> tracks.getValue(t).artists.any(u.follows::contains) } }
                .map { playlistJ(it, u) },
            "similar_artists" to near.map { artistJ(it, u) })
    }

    /** Daily mixes (one per followed artist, at most four) replace the user's earlier ones. */
    private fun dailyMix(r: Req): Res {
        val u = user(r) ?: return noUser()
        val seeds = u.follows.ifEmpty { u.recents.flatMap { tracks.getValue(it.track).artists }.toSet() }
        if (seeds.isEmpty()) return json("success" to 0, "message" to "Aucun artiste suivi")
        playlists.values.removeIf { it.mixFor == u.id }
        seeds.take(4).forEachIndexed { i, a ->
            val p = Pl(nextPlaylist++, "Daily Mix ${i + 1}", "${artists.getValue(a).name} et plus", 0, null,
                mix(listOf(a)).take(20).map { it.id }.toMutableList(), mixFor = u.id)
            playlists[p.id] = p
        }
        return json("success" to 1, "message" to "Daily Mix créé")
    }

    private fun recommendations(r: Req): Res {
        val seeds = r.param("track_ids").orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }.filter { it in tracks }
        val limit = r.long("limit")?.toInt() ?: 20
        val list = mix(seeds.flatMap { tracks.getValue(it).artists }.distinct()).filter { it.id !in seeds }.take(limit)
        val u = user(r)
        return json("tracks" to list.map { trackJ(it.id, u) }, "count" to list.size,
            "unique_artists_count" to list.flatMap { it.artists }.distinct().size)
    }

    // ---- playlists ----

    private fun playlistTracks(r: Req, id: Long?): Res {
        val p = id?.let(playlists::get) ?: return json(404, "tracks" to emptyList<Any>(), "message" to "Playlist introuvable")
        p.touched = ++clock
        val u = user(r)
        return json("tracks" to p.tracks.map { trackJ(it, u) })
    }

    private fun createPlaylist(r: Req): Res {
        val u = user(r) ?: return json("success" to false, "success_playlist" to 0, "message" to "Utilisateur introuvable")
        val name = r.param("playlist_name")?.trim()
        if (name.isNullOrEmpty()) return json("success" to false, "success_playlist" to 0, "message" to "Nom de playlist requis")
        val p = Pl(nextPlaylist++, name, "", u.id, null, mutableListOf(), touched = ++clock)
        playlists[p.id] = p
        return json("success" to true, "success_playlist" to 1, "message" to "Playlist créée", "playlist_id" to p.id)
    }

    /** A user's own playlist named by the request, or the reason it can't be changed. */
    private fun editable(r: Req): Pair<Pl?, String> {
        val p = r.long("playlist_id")?.let(playlists::get) ?: return null to "Playlist introuvable"
        return if (p.owner == 0L) null to "Cette playlist ne peut pas être modifiée" else p to ""
    }

    private fun addToPlaylist(r: Req): Res {
        val (p, why) = editable(r)
        val t = r.long("track_id")?.takeIf { it in tracks }
        return when {
            p == null -> json("success" to 0, "message" to why)
            t == null -> json("success" to 0, "message" to "Titre introuvable")
            t in p.tracks -> json("success" to 0, "message" to "Ce titre est déjà dans la playlist")
            else -> { p.tracks.add(t); p.touched = ++clock; json("success" to 1, "message" to "Titre ajouté à la playlist") }
        }
    }

    private fun removeFromPlaylist(r: Req): Res {
        val (p, why) = editable(r)
        val t = r.long("track_id")
        return when {
            p == null -> json("success" to 0, "message" to why)
            t == null || !p.tracks.remove(t) -> json("success" to 0, "message" to "Ce titre n'est pas dans la playlist")
            else -> { p.touched = ++clock; json("success" to 1, "message" to "Titre retiré de la playlist") }
        }
    }

    /** update_track.php names no playlist: the user playlist holding exactly these tracks, last used first. */
    private fun reorder(r: Req): Res {
        val items = r.json?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: return bad("Liste de titres attendue")
        val ids = runCatching { items.sortedBy { it["position"].asInt }.map { it["track_id"].asLong } }.getOrNull()
            ?: return bad("track_id et position requis")
        val p = playlists.values.filter { it.owner > 0 && it.tracks.size == ids.size && it.tracks.toSet() == ids.toSet() }
            .maxByOrNull { it.touched } ?: return json("success" to 0, "message" to "Aucune playlist ne contient ces titres")
        p.tracks.clear(); p.tracks.addAll(ids); p.touched = ++clock
        return json("success" to 1, "message" to "Ordre mis à jour avec succès")
    }

    private fun updatePlaylist(r: Req): Res {
        val o = r.json?.takeIf { it.isJsonObject }?.asJsonObject ?: return bad("Corps JSON attendu")
        val (p, why) = editable(r)
        val name = r.param("playlist_name")?.trim()
        when {
            p == null -> return json("success" to false, "message" to why)
            p.owner != r.long("user_id") -> return json("success" to false, "message" to "Vous ne pouvez pas modifier cette playlist")
            name.isNullOrEmpty() -> return json("success" to false, "message" to "Nom de playlist requis")
        }
        p!!.name = name!!
        r.param("description")?.let { p.desc = it }
        r.param("image_url")?.takeIf { it.isNotBlank() }?.let { p.cover = it }
        o["tracks"]?.takeIf { it.isJsonArray }?.let { arr ->
            val ids = arr.asJsonArray.mapNotNull { it.asJsonObject["track_id"]?.asLong }.filter { it in tracks }.distinct()
            p.tracks.clear(); p.tracks.addAll(ids)
        }
        p.touched = ++clock
        return json("status" to "success", "success" to true, "message" to "Playlist mise à jour")
    }

    // ---- search and outside APIs over the catalogue ----

    private fun norm(s: String) = Normalizer.normalize(s.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")

    private fun matcher(q: String?): (String) -> Boolean {
        val n = norm(q.orEmpty().trim())
        return { n.isNotEmpty() && norm(it).contains(n) }
    }

    private fun search(r: Req): Res {
        val m = matcher(r.param("q"))
        val u = user(r)
        fun contributor(a: Long) = mapOf("id" to a, "name" to artists.getValue(a).name, "picture_xl" to cover("artist", a))
        fun albumS(al: CAlbum) = mapOf("id" to al.id, "title" to al.title, "cover_medium" to cover("album", al.id),
            "cover_big" to cover("album", al.id), "release_date" to al.release_date,
            "is_fav_album" to (u?.favAlbums?.contains(al.id) == true), "artist" to listOf(contributor(al.artist)))
        val found = tracks.values
            .filter { t -> m(t.title) || t.artists.any { m(artists.getValue(it).name) } || m(albums.getValue(t.album).title) }
            .sortedBy { if (m(it.title)) 0 else 1 }
        val titles = found.map { t ->
            mapOf("id" to t.id, "title" to t.title, "artist" to t.artists.map(::contributor), "album" to albumS(albums.getValue(t.album)),
                "duration" to t.duration, "preview" to audio(t.id), "is_fav_track" to (u?.favTracks?.contains(t.id) == true))
        }
        return json("success" to 1, "titles" to titles, "best_result" to titles.take(1),
            "albums" to albums.values.filter { m(it.title) || m(artists.getValue(it.artist).name) }.map(::albumS),
            "playlists" to playlists.values.filter { it.mixFor == 0L && (m(it.name) || m(it.desc)) }.map { p ->
                val c = plCover(p)
                mapOf("playlist_id" to p.id, "playlist_name" to p.name, "playlist_desc" to p.desc,
                    "playlist_type" to if (p.owner == 0L) "editorial" else "user", "playlist_cover" to c, "playlist_cover_essential" to c,
                    "image_banner" to c, "playlist_cover_radio" to c, "user_playlist_name" to owner(p),
                    "user_playlist_profil" to cover("user", p.owner), "user_id" to p.owner, "is_fav_playlist" to inLibrary(p, u))
            },
            "artists" to artists.values.filter { m(it.name) }.map { a ->
                mapOf("id" to a.id, "name" to a.name, "picture_medium" to cover("artist", a.id),
                    "is_fav_artist" to (u?.follows?.contains(a.id) == true))
            })
    }

    private fun videoSearch(r: Req): Res {
        val m = matcher(r.param("all"))
        return json("items" to videos.values.filter { m(it.title) || m(artists.getValue(it.artist).name) }.map {
            mapOf("id" to it.id, "title" to it.title, "thumbnail" to cover("video", it.id),
                "artists" to listOf(artists.getValue(it.artist).name))
        })
    }

    /** search/artist, artist/{id}/related, chart/0/artists (most followed first). */
    private fun deezer(path: String, r: Req): Res {
        val p = path.trim('/').split('/')
        val list = when {
            path == "search/artist" -> matcher(r.param("q")).let { m -> artists.values.filter { m(it.name) } }
            // The chart ranks artists by how many in-memory accounts follow them, so on a fresh
            // server with no follows it keeps catalogue order. Deezer's chart instead ranks by the
            // service's own popularity.
            path == "chart/0/artists" -> artists.values.sortedByDescending { a -> users.values.count { a.id in it.follows } }
            p.size == 3 && p[0] == "artist" && p[2] == "related" ->
                (p[1].toLongOrNull()?.let(artists::get) ?: return notFound()).related.orEmpty().map(artists::getValue)
            else -> return notFound()
        }
        val limit = r.long("limit")?.toInt() ?: 25
        // Each artist object carries only id, name, picture, picture_medium and type. Deezer's
        // artist objects also give picture_small, picture_big, picture_xl, link and other fields,
        // which are absent here.
        return json("data" to list.take(limit).map { mapOf("id" to it.id, "name" to it.name, "picture" to cover("artist", it.id),
            "picture_medium" to cover("artist", it.id), "type" to "artist") }, "total" to list.size)
    }

    /** action=query&prop=extracts&titles=<name>: the artist's bio as the page extract. */
    private fun wiki(r: Req): Res {
        // The whole `titles` value is taken as one title, so a pipe-separated list such as "A|B"
        // matches no artist. The MediaWiki API instead answers each listed title as its own page.
        val title = r.param("titles").orEmpty()
        // Matching here ignores case and accents throughout. MediaWiki titles only fold the case
        // of the first letter and never fold accents.
        val a = artists.values.find { norm(it.name) == norm(title) }
        // The bio comes back as `extract` for any action=query request, whatever `prop` names.
        // MediaWiki gives an extract only when `prop` includes `extracts`.
        val page = if (a?.bio != null) mapOf("pageid" to a.id, "ns" to 0, "title" to a.name, "extract" to a.bio)
            else mapOf("ns" to 0, "title" to title, "missing" to "")
        return json("batchcomplete" to "", "query" to mapOf("pages" to mapOf((if (a?.bio != null) a.id else -1).toString() to page)))
    }
}
