// Stand-in for the maker's persistent collections library (fleet.bifurcan): a sorted map, persistent by copying
package fleet.bifurcan

import java.util.TreeMap

/**
 * A map sorted by its comparator. [put] and [remove] of a forked (persistent) map give a new map and leave this one;
 * on a [linear] copy they change it in place, and [forked] turns it persistent again.
 */
class SortedMap<K, V> private constructor(private val entries: TreeMap<K, V>, private val linear: Boolean) : Iterable<SortedMap.Entry<K, V>> {
    constructor(comparator: Comparator<K>) : this(TreeMap(comparator), false)

    class Entry<K, V>(val key: K, val value: V)

    fun size(): Int = entries.size
    fun isEmpty(): Boolean = entries.isEmpty()
    operator fun get(key: K): V? = entries[key]

    fun put(key: K, value: V): SortedMap<K, V> {
        val target = if (linear) this else SortedMap(TreeMap(entries), false)
        target.entries[key] = value
        return target
    }

    fun remove(key: K): SortedMap<K, V> {
        val target = if (linear) this else SortedMap(TreeMap(entries), false)
        target.entries.remove(key)
        return target
    }

    fun nth(index: Int): Entry<K, V> {
        if (index < 0 || index >= entries.size) throw IndexOutOfBoundsException("$index of ${entries.size}")
        val e = entries.entries.elementAt(index)
        return Entry(e.key, e.value)
    }

    /** The index of the greatest key not greater than [key], or null. */
    fun inclusiveFloorIndex(key: K): Int? {
        val floor = entries.floorKey(key) ?: return null
        return entries.headMap(floor, false).size
    }

    fun linear(): SortedMap<K, V> = SortedMap(TreeMap(entries), true)
    fun forked(): SortedMap<K, V> = if (linear) SortedMap(entries, false) else this

    override fun iterator(): Iterator<Entry<K, V>> = entries.entries.map { Entry(it.key, it.value) }.iterator()
}
