package com.prinorex.app.data

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentLoadTest {
    @Test
    fun loadsTheShippedAssets() {
        val content = Content.load(ApplicationProvider.getApplicationContext())
        // core packs by order, then the side pack
        assertEquals(listOf("running", "backstitch", "scraps"), content.packs.map { it.id })
        assertEquals(listOf(false, false, true), content.packs.map { it.isSide })
        assertEquals("running-1", content.puzzles.first().id)
        assertEquals(1, content.lexicon.version)
        assertEquals(listOf("learn-1", "learn-2", "learn-3"), content.tutorial.map { it.id })
        assertEquals(listOf("overlock"), content.lab.map { it.id })
        assertEquals(2, content.lab.single().puzzles.size)
    }
}
