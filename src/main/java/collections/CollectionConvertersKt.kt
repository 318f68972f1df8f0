package collections

import collections.f_2

/**
 * Shared by every null or empty result, so those calls allocate no new array.
 */
private val EMPTY = arrayOf<sc.c_2>()

public fun sc.c_2.toStringSet(): Set<String> {
    
    if (this is f_2) return b()
    
    return HashSet<String>(e()).apply {
        repeat(e()) { i ->
            add(f(i))
        }
    }
}

public fun List<sc.c_2>?.toTypedArray(): Array<sc.c_2> =
    // Seen as a Collection, the list goes to the standard library conversion instead of this function
    if (isNullOrEmpty()) EMPTY else (this as Collection<sc.c_2>).toTypedArray()
