package collections

import collections.f_2
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Shared by every null or empty result, so those calls allocate no new array.
 */
private val EMPTY = arrayOf<SerialDescriptor>()

public fun SerialDescriptor.toStringSet(): Set<String> {
    
    if (this is f_2) return b()
    
    return HashSet<String>(e()).apply {
        repeat(e()) { i ->
            add(f(i))
        }
    }
}

public fun List<SerialDescriptor>?.toTypedArray(): Array<SerialDescriptor> =
    // Seen as a Collection, the list goes to the standard library conversion instead of this function
    if (isNullOrEmpty()) EMPTY else (this as Collection<SerialDescriptor>).toTypedArray()
