package com.sa.apps.silk

import org.junit.Assert.assertEquals
import org.junit.Test

class SmokeTest : AppTest() {
    @Test
    fun signsInToHome() {
        val home = signIn(account())
        assertEquals(2, home.binding.pager.currentItem)
    }
}
