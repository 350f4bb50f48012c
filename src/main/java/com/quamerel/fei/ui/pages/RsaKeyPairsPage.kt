/*
 * Lists the stored RSA key pairs and lets the menu create a new pair. The menu option calls
 * addRsaKeyPair, which generates a pair, stores it and then calls onRefresh. onRefresh reads every
 * pair from the store, sorts them and rebuilds the adapter's items. Both methods stop quietly when
 * getRsaKeyPairStore returns null.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.core.RsaKeyPairUrn
import com.quamerel.fei.common.data.store.RsaKeyPairEntry
import com.quamerel.fei.common.data.store.getRsaKeyPairStore
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.generateRSAKeyPair
import com.quamerel.fei.common.helpers.privateKeyToString
import com.quamerel.fei.common.helpers.publicKeyToString
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.shared.Icon
import java.util.Locale
import java.util.UUID

class RsaKeyPairsPage : ListPage() {
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity)
            .append("RSA Key Pairs")
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder
    {
        return MenuBuilder(activity)
            .addRsaKeyPairOption { addRsaKeyPair() }
    }

    override fun onRefresh(activity: BaseActivity)
    {
        super.onRefresh(activity)
        // With no store, the list stays as super.onRefresh left it.
        val rsaKeyPairStore = getRsaKeyPairStore() ?: return

        // Each pair holds a URN first and its entry second; sorting descending by modifiedTime
        // puts the most recently changed pair at the top.
        val rsaKeyPairs = rsaKeyPairStore
            .allPairs
            .sortedByDescending { it.second.modifiedTime }

        val items = rsaKeyPairs.map { pair ->
            ActionableTextListItem(
                BetterTextBuilder(activity)
                    .append(pair.second.name),
                endIcon = Icon(R.drawable.round_edit_24),
                onClick = { showEditPage(activity, pair.first, pair.second) }
            )
        }
        // The new list replaces the adapter's items wholesale on every refresh.
        adapter.setItems(items)
    }

    private fun showEditPage(activity: BaseActivity, rsaKeyPairUrn: RsaKeyPairUrn, rsaKeyPairEntry: RsaKeyPairEntry)
    {
    }

    fun addRsaKeyPair()
    {
        val rsaKeyPairStore = getRsaKeyPairStore() ?: return
        val keyPair = generateRSAKeyPair()

        val timeNow = System.currentTimeMillis()

        // Takes the first eight characters of the uppercased UUID, which come before its first
        // hyphen, so a UUID of 3f2a9c1b-... gives RSA-KEY-3F2A9C1B.
        val defaultName = "RSA-KEY-${UUID.randomUUID().toString().toUpperCase(Locale.ROOT).take(8)}"
        val publicKey = publicKeyToString(keyPair.public)
        val privateKey = privateKeyToString(keyPair.private)

        val keyPairEntry = RsaKeyPairEntry(
            timeNow,
            defaultName,
            privateKey,
            publicKey
        )

        // The URN is the clock time in milliseconds as a decimal string, read again here rather
        // than reusing timeNow.
        rsaKeyPairStore.addRecord(RsaKeyPairUrn((System.currentTimeMillis()).toString()), keyPairEntry)
        // Without an attached activity the entry is still stored, but the list isn't refreshed and
        // no snackbar is shown.
        baseActivity?.let {
            onRefresh(it)
            showSnackBar(it, "New RSA key pair created")
        }
    }
    override fun onPageReady(activity: BaseActivity) {
    }
}
