/*
 * Robolectric tests for the RSA key pairs page and the JSON form of its entries. One test uses the
 * page's menu to create two pairs. It then checks the listed names against the store sorted by
 * modified time, checks the name pattern, checks that each stored public and private key decode
 * into one 2048-bit pair, and checks that a freshly started page lists the same names. The other
 * test fixes the Moshi adapter's output order, its skipping of unknown fields and its error
 * messages.
 */
package com.quamerel.fei

import android.os.Looper
import android.util.Base64
import android.view.View
import com.quamerel.fei.common.data.store.RsaKeyPairEntry
import com.quamerel.fei.common.data.store.getRsaKeyPairStore
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.moshi
import com.quamerel.fei.common.records.PageContext
import com.squareup.moshi.JsonDataException
import java.security.KeyFactory
import java.security.interfaces.RSAPrivateCrtKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RsaKeyPairsTest {
    private val pageContext = PageContext(PageType.RSA_KEY_PAIRS, Source.FEI)

    @Test
    fun menuCreatesKeyPairsThatAreListedNewestFirstAndSurviveARestart() {
        val activity = startPage(pageContext)
        assertEquals("RSA Key Pairs", activity.title.toString())
        assertEquals(listOf("Add RSA Key Pair"), activity.menuTitles())

        activity.chooseMenu("Add RSA Key Pair")
        assertEquals("New RSA key pair created", activity.snackBar())
        // Runs queued main-thread work and moves the paused Robolectric clock on five seconds
        // before the second pair is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        activity.chooseMenu("Add RSA Key Pair")

        // The store yields pairs whose second element is the entry; sorting those by modifiedTime,
        // newest first, gives the order the page must show.
        val entries = getRsaKeyPairStore()!!.allPairs.map { it.second }.sortedByDescending { it.modifiedTime }
        val names = activity.rows().map { it.text(R.id.list_item_text) }
        assertEquals(entries.map { it.name }, names)
        // Each name must be RSA-KEY- followed by exactly eight uppercase hex digits; the name
        // itself is the failure message.
        names.forEach { assertTrue(it, it.matches(Regex("RSA-KEY-[0-9A-F]{8}"))) }
        assertEquals(View.VISIBLE, activity.rows()[0].findViewById<View>(R.id.list_item_end_icon).visibility)
        entries.forEach { assertKeysBelongTogether(it) }

        // A new page instance reads the same store, so an equal list shows the pairs outlive the
        // first page.
        assertEquals(names, startPage(pageContext).rows().map { it.text(R.id.list_item_text) })
    }

    private fun assertKeysBelongTogether(entry: RsaKeyPairEntry) {
        val keyFactory = KeyFactory.getInstance("RSA")
        // Both keys are Base64 without line breaks: the public key X.509 encoded, the private key
        // PKCS#8 with CRT fields, hence the casts.
        val public = keyFactory.generatePublic(X509EncodedKeySpec(Base64.decode(entry.publicKey, Base64.NO_WRAP))) as RSAPublicKey
        val private = keyFactory.generatePrivate(PKCS8EncodedKeySpec(Base64.decode(entry.privateKey, Base64.NO_WRAP))) as RSAPrivateCrtKey
        assertEquals(2048, public.modulus.bitLength())
        // A matching modulus and public exponent tie the private key to the public one.
        assertEquals(public.modulus, private.modulus)
        assertEquals(public.publicExponent, private.publicExponent)
    }

    @Test
    fun entryJsonAdapterRules() {
        val adapter = moshi.adapter(RsaKeyPairEntry::class.java)
        assertTrue(adapter.toString().startsWith("GeneratedJsonAdapter(RsaKeyPairEntry)"))

        val json = adapter.toJson(RsaKeyPairEntry(7, "RSA-KEY-1", "private", "public"))
        assertEquals("""{"modifiedTime":7,"name":"RSA-KEY-1","privateKey":"private","publicKey":"public"}""", json)

        // The unknown extra field is skipped, nested values included, and the order of fields in
        // the input does not matter.
        val read = adapter.fromJson("""{"extra":[1,{"a":2}],"publicKey":"p","privateKey":"q","name":"n","modifiedTime":9}""")!!
        assertEquals(listOf<Any>(9L, "n", "q", "p"), listOf(read.modifiedTime, read.name, read.privateKey, read.publicKey))

        // A missing required field and an explicit null for a non-null field both fail with a
        // message naming the field and its JSON path. The null case fails at name, before the
        // absent publicKey is ever reached.
        val missing = assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"modifiedTime":1,"name":"n","privateKey":"q"}""") }
        assertEquals("Required value 'publicKey' missing at \$", missing.message)
        val nulled = assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"modifiedTime":1,"name":null}""") }
        assertEquals("Non-null value 'name' was null at \$.name", nulled.message)
    }
}
