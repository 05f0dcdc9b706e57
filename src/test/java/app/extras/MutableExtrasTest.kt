/*
 * Tests that MutableExtras copies a source's entries once at construction, and that EmptyExtras
 * answers null even when entries are written into it.
 */
package app.extras

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MutableExtrasTest {
    private object Title : Extras.ExtraKey
    private object Color : Extras.ExtraKey

    @Test
    fun putGetAndInitialEntriesCopiedOnce() {
        val initial = MutableExtras().apply { put(Title, "exam") }
        val extras = MutableExtras(initial)
        extras.put(Color, 3)
        // After the copy, neither side sees the other's later writes: the source keeps no Color,
        // and the copy keeps exam.
        initial.put(Title, "holiday")

        assertEquals("exam", extras.get(Title))
        assertEquals(3, extras.get(Color))
        assertNull(initial.get(Color))
    }

    @Test
    fun emptyExtrasAnswersNull() {
        Extras.EmptyExtras.entries[Title] = "exam"
        try {
            assertNull(Extras.EmptyExtras.get(Title))
        } finally {
            // EmptyExtras is a shared object, so the stray entry is removed for the tests that
            // follow.
            Extras.EmptyExtras.entries.clear()
        }
    }
}
