/*
 * Copies a collection's elements into an array by walking its iterator and treats size only as an
 * estimate, so a collection that yields fewer or more elements than it reported still gives an
 * array holding exactly what was seen. The one-argument toArray returns a new array, or the shared
 * EMPTY array when size is 0 or the iterator is empty. The two-argument form fills the caller's
 * array when it is large enough, and otherwise allocates one with the same component type. Both
 * grow by about half when more elements arrive than expected.
 */
package runtime

import java.util.Arrays

class CollectionToArray {
    companion object {
        @JvmStatic
        fun toArray(c: Collection<*>): Array<Any?> {
            val size = c.size
            if (size != 0) {
                val it = c.iterator()
                if (it.hasNext()) {
                    var elements: Array<Any?> = arrayOfNulls<Any>(size)
                    var i = 0
                    while (true) {
                        val i2 = i + 1
                        elements[i] = it.next()
                        if (i2 < elements.size) {
                            if (!it.hasNext()) {
                                // Fewer elements than size: if size was 5 but only 3 were yielded,
                                // a copy of length 3 is returned.
                                return Arrays.copyOf(elements, i2)
                            }
                        } else {
                            if (!it.hasNext()) {
                                return elements
                            }
                            // The array grows about 1.5 times, so i2 = 4 gives (12 + 1) ushr 1 =
                            // 6. If the multiplication overflows, the length jumps to
                            // Int.MAX_VALUE - 2, and an array already that long throws
                            // OutOfMemoryError.
                            var newSize = ((i2 * 3) + 1) ushr 1
                            if (newSize > i2) {
                                elements = Arrays.copyOf(elements, newSize)
                            } else if (i2 < Int.MAX_VALUE - 2) {
                                elements = Arrays.copyOf(
                                    elements,
                                    Int.MAX_VALUE - 2
                                )
                            } else {
                                throw OutOfMemoryError()
                            }
                        }
                        i = i2
                    }
                }
            }
            // Every empty result shares this one instance.
            return EMPTY
        }

        private val EMPTY = arrayOfNulls<Any?>(0)

        @JvmStatic
        fun toArray(c: Collection<*>, elements: Array<Any?>): Array<Any?> {
            // Estimate size of array; be prepared to see more or fewer elements
            val size = c.size
            if (size == 0) {
                if (elements.size > 0) {
                    // null-terminate
                    elements[0] = null
                }
                return elements
            }
            // A caller array that is large enough is filled in place; otherwise a new array is
            // made with the caller array's runtime component type.
            var r = if (size <= elements.size)
                elements
            else
                java.lang.reflect.Array.newInstance(
                    elements.javaClass.componentType,
                    size
                ) as Array<Any?>

            // Copy elements out of iterator into array
            val it = c.iterator()
            var i = 0
            when {
                it.hasNext() -> while (true) {
                    val i2 = i + 1
                    r[i] = it.next()
                    when {
                        // array not yet full
                        i2 < r.size -> if (!it.hasNext()) {
                            // fewer elements than expected
                            return if (r === elements) {
                                // Only the slot after the last element is nulled, so a length-5
                                // array given two elements ends as [a, b, null, old, old].
                                elements[i2] = null // null-terminate
                                elements
                            } else
                                r.copyOf(i2)
                        }

                        !it.hasNext() -> // array filled exactly
                            return r
                        else -> {
                            // more elements than expected: grow the array
                            var newLen = ((i2 * 3) + 1) ushr 1
                            // This is the same overflow rule as in the one-argument form.
                            if (newLen <= i2) {
                                if (i2 >= Int.MAX_VALUE - 2)
                                    throw OutOfMemoryError()
                                newLen = Int.MAX_VALUE - 2
                            }
                            r = r.copyOf(newLen)
                        }
                    }
                    i = i2
                }
                // If size was positive but the iterator yielded nothing, the caller's array is
                // returned with its first slot nulled, even when a new array had been allocated.
                elements.size > 0 ->
                    // null-terminate
                    elements[0] = null
            }

            return elements
        }
    }
}
