/*
 * Checks that the SharePref singleton, once given a context, starts with "abc" in its four ad-id
 * strings and false in its three flags, and that each setter's value is read back by its getter.
 */
package com.example.liveearthmaps

import com.example.liveearthmaps.utils.SharePref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharePrefTest {
    @Test
    fun sharePrefStoresFlagsAndStrings() {
        val pref = SharePref.getInstance()
        pref.setContext(TestSupport.app)
        // A lambda, so every call reads the four getters again instead of keeping the first
        // values.
        val strings = { listOf(pref.admobInter, pref.admobNative, pref.fbInter, pref.fbNative) }
        assertEquals(List(4) { "abc" }, strings())
        assertFalse(pref.privacy || pref.firstTime || pref.adS_PREFS)
        pref.setPrivacy(true); pref.setFirstTime(true); pref.setADS_PREFS(true)
        pref.setAdmobInter("i"); pref.setAdmobNative("n"); pref.setFbInter("fi"); pref.setFbNative("fn")
        assertTrue(pref.privacy && pref.firstTime && pref.adS_PREFS)
        assertEquals(listOf("i", "n", "fi", "fn"), strings())
    }
}
