// Stand-in for the uni-app UTS runtime (no registry serves it): only the members the modules call.
package io.dcloud.uts

import android.content.Context
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

object Date {
    fun now(): Number = System.currentTimeMillis()
}

class UTSError(message: String) : Exception(message)

class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    internal val deferred = CompletableDeferred<T>()

    init {
        executor({ deferred.complete(it) }, { deferred.completeExceptionally(it as? Throwable ?: UTSError(it.toString())) })
    }
}

fun <T> UTSPromise<T>.toDeferred(): Deferred<T> = deferred

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

// As the script side prints numbers: whole values without ".0".
fun Number.toString(radix: Int): String {
    val d = toDouble()
    return if (d % 1.0 == 0.0) java.lang.Long.toString(toLong(), radix) else d.toString()
}

fun <T> _uA(vararg items: T): MutableList<T> = items.toMutableList()

class Map<K, V>(entries: List<List<Any?>>) : LinkedHashMap<K, V>() {
    init {
        @Suppress("UNCHECKED_CAST")
        entries.forEach { put(it[0] as K, it[1] as V) }
    }
}

object UTSAndroid {
    lateinit var appContext: Context
}
