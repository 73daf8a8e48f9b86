/*
 * Stands in for every server the app calls, on 127.0.0.1: its backend (api.streamhub.example,
 * api.dailymix.example, the image upload of api.musicapp.example), the video search
 * (video.streaming-app.example), the artist catalogue (api.deezer.com), the IP location (ipapi.co)
 * and the encyclopedia bios (fr.wikipedia.org). With `teezer.server` set, ServerSettings turns
 * https://host/path?query into <url>/host/path?query, so this server routes on the first path
 * segment. Media (generated WAV audio, PNG covers, uploaded images) is served under <url>/media/.
 */
package com.music.teezerprime.stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

class LocalServer private constructor(private val http: HttpServer, catalogue: File) {
    val url = "http://127.0.0.1:${http.address.port}"
    private val backend = Backend(Gson().fromJson(catalogue.readText(), Catalogue::class.java), url)
    private val uploads = ConcurrentHashMap<String, Pair<String, ByteArray>>()
    private val uploadCount = AtomicInteger()

    /** Country that ipapi.co/json/ answers for this machine. */
    @Volatile var country = "FR"

    /** Only a test's own call makes a user premium (check_abonnement_status.php, verify_google_purchase.php). */
    fun setPremium(userId: Long, premium: Boolean, expiry: String? = null) =
        synchronized(backend) { backend.setPremium(userId, premium, expiry) }

    private fun handle(ex: HttpExchange) {
        val res = try {
            val (host, path) = ex.requestURI.rawPath.trim('/').split('/', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            val req = Req(parseQuery(ex.requestURI.rawQuery), ex.requestBody.readBytes(), ex.requestHeaders.getFirst("Content-Type"))
            when (host) {
                "media" -> media(path)
                "api.musicapp.example" -> if (path == "upload_image.php") upload(req) else notFound()
                "ipapi.co" -> if (path.trimEnd('/') == "json") json("ip" to "127.0.0.1", "country" to country) else notFound()
                else -> synchronized(backend) { backend.handle(host, path, req, country) }
            }
        } catch (e: Exception) {
            json(500, "success" to 0, "message" to "Erreur serveur: ${e.message}")
        }
        ex.responseHeaders.add("Content-Type", res.type)
        ex.sendResponseHeaders(res.code, if (res.body.isEmpty()) -1 else res.body.size.toLong())
        ex.responseBody.use { it.write(res.body) }
    }

    private fun media(path: String): Res {
        val p = path.split('/')
        val id = p.last().substringBeforeLast('.')
        return when {
            p.size == 2 && p[0] == "track" -> backend.trackSeconds(id)?.let { Res(200, wav(id.hashCode(), it), "audio/wav") } ?: notFound()
            p.size == 2 && p[0] == "video" -> if (backend.hasVideo(id)) Res(200, wav(id.hashCode(), 3), "audio/wav") else notFound()
            p.size == 3 && p[0] == "cover" -> Res(200, png(path.hashCode()), "image/png")
            p.size == 2 && p[0] == "upload" -> uploads[p[1]]?.let { Res(200, it.second, it.first) } ?: notFound()
            else -> notFound()
        }
    }

    /** upload_image.php: one multipart part named "file"; answers the image's URL as plain text. */
    private fun upload(r: Req): Res {
        val boundary = r.contentType?.substringAfter("boundary=", "")?.trim('"').orEmpty()
        val part = if (boundary.isEmpty()) null else String(r.body, Charsets.ISO_8859_1).split("--$boundary").firstOrNull {
            it.substringBefore("\r\n\r\n").contains("name=\"file\"")
        }
        val bytes = part?.substringAfter("\r\n\r\n")?.removeSuffix("\r\n")?.toByteArray(Charsets.ISO_8859_1)
        if (bytes == null || bytes.isEmpty()) return Res(400, "Aucun fichier".toByteArray(), "text/plain; charset=utf-8")
        val type = Regex("(?i)content-type:\\s*(\\S+)").find(part.substringBefore("\r\n\r\n"))?.groupValues?.get(1) ?: "image/jpeg"
        val name = "${uploadCount.incrementAndGet()}.jpg"
        uploads[name] = type to bytes
        return Res(200, "$url/media/upload/$name".toByteArray(), "text/plain; charset=utf-8")
    }

    companion object {
        /** Starts on a free port of 127.0.0.1 with the catalogue at stubs/server/catalogue.json. */
        fun start(catalogue: File = findCatalogue()): LocalServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val server = LocalServer(http, catalogue)
            http.createContext("/") { server.handle(it) }
            http.executor = Executors.newCachedThreadPool { Thread(it, "local-server").apply { isDaemon = true } }
            http.start()
            return server
        }

        /** Looks for stubs/server/catalogue.json in the working directory or the ones above it. */
        fun findCatalogue(): File = generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
            .map { File(it, "stubs/server/catalogue.json") }.firstOrNull { it.isFile }
            ?: error("stubs/server/catalogue.json not found")

        /** PCM 16-bit mono WAV, 16 kHz: a tone whose pitch depends on the seed, fading out at the end. */
        fun wav(seed: Int, seconds: Int): ByteArray {
            val rate = 16000
            val n = rate * seconds
            val freq = 220.0 * 2.0.pow(Math.floorMod(seed, 24) / 12.0)
            val b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
            b.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
                .putInt(rate).putInt(rate * 2).putShort(2).putShort(16).put("data".toByteArray()).putInt(n * 2)
            for (i in 0 until n) b.putShort((sin(2 * PI * freq * i / rate) * 8000 * min(1.0, (n - i) / 800.0)).toInt().toShort())
            return b.array()
        }

        /** A plain 64x64 RGB PNG whose colour depends on the seed. */
        fun png(seed: Int, size: Int = 64): ByteArray {
            val rgb = intArrayOf(seed shr 16, seed shr 8, seed).map { 48 + (it and 0xff) * 3 / 4 }
            val raw = ByteArrayOutputStream()
            DeflaterOutputStream(raw).use { z -> repeat(size) { z.write(0); repeat(size) { rgb.forEach(z::write) } } }
            val bytes = ByteArrayOutputStream()
            val out = DataOutputStream(bytes)
            fun chunk(type: String, data: ByteArray) {
                val td = type.toByteArray() + data
                out.writeInt(data.size); out.write(td); out.writeInt(CRC32().apply { update(td) }.value.toInt())
            }
            out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
            chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(byteArrayOf(8, 2, 0, 0, 0)).array())
            chunk("IDAT", raw.toByteArray())
            chunk("IEND", ByteArray(0))
            return bytes.toByteArray()
        }
    }
}

/** One request: query, raw body, and the body read as a form or as JSON. */
internal class Req(val query: Map<String, String>, val body: ByteArray, val contentType: String?) {
    private val form by lazy {
        if (contentType?.startsWith("application/x-www-form-urlencoded") == true) parseQuery(String(body)) else emptyMap()
    }
    val json: JsonElement? by lazy { runCatching { JsonParser.parseString(String(body)) }.getOrNull()?.takeUnless { it.isJsonNull } }

    fun param(name: String): String? = query[name] ?: form[name]
        ?: json?.takeIf { it.isJsonObject }?.asJsonObject?.get(name)?.takeIf { it.isJsonPrimitive }?.asString

    fun long(name: String): Long? = param(name)?.trim()?.toLongOrNull()
}

internal class Res(val code: Int, val body: ByteArray, val type: String)

private val gson = GsonBuilder().disableHtmlEscaping().create()

/** A JSON object answer; null values are left out, as the app's Gson adapters want. */
internal fun json(code: Int, vararg pairs: Pair<String, Any?>) =
    Res(code, gson.toJson(linkedMapOf(*pairs)).toByteArray(), "application/json; charset=utf-8")

internal fun json(vararg pairs: Pair<String, Any?>) = json(200, *pairs)

internal fun notFound() = json(404, "success" to 0, "message" to "Introuvable")

internal fun parseQuery(q: String?): Map<String, String> = q.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
}
