/*
 * Stand-in for the Firebase Realtime Database server and its client cache
 * (com.google.firebase:firebase-database is not served by the registry, and no database server
 * can be had here). This is the in-memory store behind the FirebaseDatabase stand-in: one JSON-like
 * tree per database URL, shared by every caller in the process. Written from the app's callers
 * (FirebasePricingService, JamRepository, FirebaseSessionManager, JamViewModel, PlayerManager).
 *
 * A node is null (absent), a String, a Long, a Double, a Boolean, or a Map of child key to node
 * (kept in child-key order, never changed once stored: every write builds new maps along its path,
 * so a snapshot keeps the tree as it was when it was taken). Lists are stored as maps keyed
 * "0", "1", ... and read back as lists.
 */
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.TreeMap

internal class MemoryTree {
    private class Registration(val path: List<String>, val listener: ValueEventListener) {
        @Volatile var active = true
        var lastValue: Any? = null
    }

    private var root: Any? = null
    private val registrations = mutableListOf<Registration>()

    fun read(path: List<String>): Any? = synchronized(this) { nodeAt(root, path) }

    /** Replaces the node at [path]; a null value removes it. */
    fun set(path: List<String>, value: Any?) {
        // The local clock is read once per write and fills every ServerValue.TIMESTAMP in it. The
        // real database uses the server's time.
        val now = System.currentTimeMillis()
        synchronized(this) {
            root = withNode(root, path, toNode(value, now))
            notifyChanges()
        }
    }

    /** Sets each entry (its key may be a relative path) under [path] in one change. */
    fun update(path: List<String>, values: Map<String, Any?>) {
        val now = System.currentTimeMillis()
        synchronized(this) {
            // Entries are applied in map order, so a later entry can overwrite one under an
            // earlier key. The library instead rejects an update whose paths overlap.
            for ((key, value) in values) {
                root = withNode(root, path + splitPath(key), toNode(value, now))
            }
            notifyChanges()
        }
    }

    /** Registers [listener]; it gets the current value first, then every change at [path]. */
    fun addListener(path: List<String>, listener: ValueEventListener) {
        synchronized(this) {
            val registration = Registration(path, listener)
            registrations.add(registration)
            deliver(registration, nodeAt(root, path))
        }
    }

    fun removeListener(path: List<String>, listener: ValueEventListener) {
        synchronized(this) {
            val removed = registrations.filter { it.path == path && it.listener === listener }
            removed.forEach { it.active = false }
            registrations.removeAll(removed)
        }
    }

    // Called with the lock held: every listener whose value changed is told, in write order.
    private fun notifyChanges() {
        for (registration in registrations) {
            val value = nodeAt(root, registration.path)
            if (value != registration.lastValue) deliver(registration, value)
        }
    }

    // Like the real client, listeners are called on the main thread, after the write returns.
    private fun deliver(registration: Registration, value: Any?) {
        registration.lastValue = value
        val snapshot = DataSnapshot(registration.path.lastOrNull(), value)
        mainHandler.post {
            if (registration.active) registration.listener.onDataChange(snapshot)
        }
    }

    companion object {
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
        internal val gson = Gson()

        /** Firebase child order: integer keys first, by value, then the other keys as text. */
        private val keyOrder = Comparator<String> { a, b ->
            val ia = indexOf(a)
            val ib = indexOf(b)
            when {
                ia != null && ib != null -> ia.compareTo(ib)
                ia != null -> -1
                ib != null -> 1
                else -> a.compareTo(b)
            }
        }

        private fun indexOf(key: String): Int? = key.toIntOrNull()?.takeIf { it.toString() == key }

        fun splitPath(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }

        fun nodeAt(node: Any?, path: List<String>): Any? {
            var current = node
            for (key in path) current = (current as? Map<*, *>)?.get(key) ?: return null
            return current
        }

        private fun withNode(node: Any?, path: List<String>, value: Any?): Any? {
            if (path.isEmpty()) return value
            @Suppress("UNCHECKED_CAST")
            val children = TreeMap<String, Any>(keyOrder).apply { (node as? Map<String, Any>)?.let { putAll(it) } }
            val child = withNode(children[path[0]], path.drop(1), value)
            if (child == null) children.remove(path[0]) else children[path[0]] = child
            return children.ifEmpty { null }
        }

        /** Turns a value handed to setValue/updateChildren into a stored node. */
        fun toNode(value: Any?, now: Long): Any? = when (value) {
            // Whole doubles stay Double here, so 5.0 reads back as 5.0. The real database returns
            // it as the Long 5.
            null -> null
            is String -> value
            is Boolean -> value
            is Long, is Int, is Short, is Byte -> (value as Number).toLong()
            is Double, is Float -> (value as Number).toDouble()
            is Number -> numberNode(value.toString())
            is Char -> value.toString()
            is Enum<*> -> value.name
            is JsonElement -> jsonToNode(value)
            is Map<*, *> ->
                if (value == ServerValue.TIMESTAMP) now
                else mapNode(value.entries.map { (k, v) -> k.toString() to toNode(v, now) })
            is Iterable<*> -> mapNode(value.mapIndexed { i, v -> i.toString() to toNode(v, now) })
            is Array<*> -> mapNode(value.mapIndexed { i, v -> i.toString() to toNode(v, now) })
            // Other objects (the app's data classes) are stored the way Gson writes them, so
            // getValue(Class) reads them back with the same names.
            else -> jsonToNode(gson.toJsonTree(value))
        }

        private fun mapNode(entries: List<Pair<String, Any?>>): Any? {
            val children = TreeMap<String, Any>(keyOrder)
            for ((key, node) in entries) if (node != null) children[key] = node
            return children.ifEmpty { null }
        }

        private fun numberNode(text: String): Any =
            if (text.any { it == '.' || it == 'e' || it == 'E' }) text.toDouble() else text.toLong()

        private fun jsonToNode(json: JsonElement): Any? = when {
            json.isJsonNull -> null
            json.isJsonObject -> mapNode(json.asJsonObject.entrySet().map { (k, v) -> k to jsonToNode(v) })
            json.isJsonArray -> mapNode(json.asJsonArray.mapIndexed { i, v -> i.toString() to jsonToNode(v) })
            else -> {
                val primitive = json.asJsonPrimitive
                when {
                    primitive.isBoolean -> primitive.asBoolean
                    primitive.isString -> primitive.asString
                    else -> when (val number = primitive.asNumber) {
                        is Long, is Int, is Short, is Byte -> number.toLong()
                        is Double, is Float -> number.toDouble()
                        else -> numberNode(number.toString())
                    }
                }
            }
        }

        // A map whose keys are all indexes, at least half of them used, reads back as a list.
        private fun listSize(node: Map<*, *>): Int? {
            val indexes = node.keys.map { indexOf(it as String) ?: return null }
            val size = (indexes.maxOrNull() ?: return null) + 1
            // Keys "0" and "3" give size 4 from 2 keys, and 4 <= 4 reads back as the list [a,
            // null, null, b]. The real database needs more than half the indexes used and would
            // return a map.
            return size.takeIf { it <= 2 * indexes.size }
        }

        /** The plain value of a node: Map, List, String, Long, Double or Boolean. */
        fun toPlain(node: Any?): Any? {
            if (node !is Map<*, *>) return node
            val size = listSize(node)
            if (size != null) {
                val list = ArrayList<Any?>(size)
                repeat(size) { list.add(toPlain(node[it.toString()])) }
                return list
            }
            val map = LinkedHashMap<String, Any?>()
            for ((key, child) in node) map[key as String] = toPlain(child)
            return map
        }

        fun toJson(node: Any?): JsonElement = when (node) {
            null -> JsonNull.INSTANCE
            is String -> JsonPrimitive(node)
            is Boolean -> JsonPrimitive(node)
            is Number -> JsonPrimitive(node)
            is Map<*, *> -> {
                val size = listSize(node)
                if (size != null) {
                    JsonArray().apply { repeat(size) { add(toJson(node[it.toString()])) } }
                } else {
                    JsonObject().apply { for ((key, child) in node) add(key as String, toJson(child)) }
                }
            }
            else -> JsonNull.INSTANCE
        }

        private val PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
        private var lastPushTime = 0L
        private val pushSuffix = IntArray(12)

        /**
         * A new child key: 8 characters of the time in milliseconds, then 12 random characters that
         * are counted up when two keys fall in the same millisecond, so keys sort in creation order.
         */
        @Synchronized
        fun nextPushKey(): String {
            val now = System.currentTimeMillis()
            if (now == lastPushTime) {
                var i = pushSuffix.size - 1
                while (i >= 0 && pushSuffix[i] == PUSH_CHARS.length - 1) pushSuffix[i--] = 0
                if (i >= 0) pushSuffix[i]++
            } else {
                for (i in pushSuffix.indices) pushSuffix[i] = (0 until PUSH_CHARS.length).random()
                lastPushTime = now
            }
            val key = StringBuilder()
            var time = now
            repeat(8) {
                key.insert(0, PUSH_CHARS[(time % PUSH_CHARS.length).toInt()])
                time /= PUSH_CHARS.length
            }
            pushSuffix.forEach { key.append(PUSH_CHARS[it]) }
            return key.toString()
        }
    }
}
