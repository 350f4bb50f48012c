/*
 * Reads and writes the app's settings in one private SharedPreferences file named settings.
 * Settings wraps fixed keys for terms acceptance, recent usernames, and the 4chan authentication
 * token with its expiry. BooleanSetting ties any key and default to a switch through
 * setSwitchController. Every write uses apply, so it returns at once and reaches disk later.
 */
package com.quamerel.fei.common.settings

import android.content.Context
import android.widget.CompoundButton
import org.json.JSONArray

/**
 * Keys inside the settings file; renaming one loses the value stored under the old key.
 */
private const val TERMS_OF_SERVICE_ACCEPTED = "terms_of_service_accepted"
private const val LAST_USED_USERNAMES = "last_used_usernames"
private const val FOUR_CHAN_AUTHENTICATION_TOKEN = "four_chan_authentication_token"
private const val FOUR_CHAN_AUTHENTICATION_EXPIRY = "four_chan_authentication_expiry"

/**
 * Every reader and writer here opens the same file, so Settings and BooleanSetting share one key
 * space.
 */
private fun getPreferences(context: Context) = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

class UsernameRecord(val username: String)

/**
 * A setting that a switch turns on and off; it holds its default until changed.
 */
class BooleanSetting(private val key: String, private val defaultValue: Boolean) {
    fun get(context: Context) = getPreferences(context).getBoolean(key, defaultValue)

    fun set(context: Context, value: Boolean) = getPreferences(context).edit().putBoolean(key, value).apply()
}

/**
 * The app's settings, kept on the device.
 */
class Settings(private val context: Context) {
    private val preferences = getPreferences(context)

    /**
     * False until acceptTermsOfService runs; nothing here sets it back to false.
     */
    val isTermsOfServiceAccepted: Boolean
        get() = preferences.getBoolean(TERMS_OF_SERVICE_ACCEPTED, false)

    fun acceptTermsOfService() = preferences.edit().putBoolean(TERMS_OF_SERVICE_ACCEPTED, true).apply()

    /**
     * The most recently used name comes first.
     */
    val lastUsedUsernames: List<UsernameRecord>
        get() = JSONArray(preferences.getString(LAST_USED_USERNAMES, "[]")).let { usernames ->
            (0 until usernames.length()).map { UsernameRecord(usernames.getString(it)) }
        }

    /**
     * Stored as a JSON array of plain strings, for example ["anon","test"], in the order given;
     * the getter returns them in that same order.
     */
    fun setLastUsernames(usernames: List<UsernameRecord>) = preferences.edit()
        .putString(LAST_USED_USERNAMES, JSONArray(usernames.map { it.username }).toString())
        .apply()

    /**
     * Reads the submission_save_to_post switch, so this is true until the user turns it off.
     */
    fun shouldSavePosts() = getSubmissionSaveToPost().get(context)

    val fourChangeAuthenticationToken: String?
        get() = preferences.getString(FOUR_CHAN_AUTHENTICATION_TOKEN, null)

    /**
     * An expiry that was never stored reads as 0, so with no token this is true. The expiry is
     * compared in milliseconds since the epoch.
     */
    val isFourChanAuthenticationExpired: Boolean
        get() = preferences.getLong(FOUR_CHAN_AUTHENTICATION_EXPIRY, 0) <= System.currentTimeMillis()

    /**
     * Token and expiry go into one edit, so they are applied together.
     */
    fun setFourChanAuthentication(token: String, expiresAt: Long) = preferences.edit()
        .putString(FOUR_CHAN_AUTHENTICATION_TOKEN, token)
        .putLong(FOUR_CHAN_AUTHENTICATION_EXPIRY, expiresAt)
        .apply()

    fun removeFourChanAuthentication() = preferences.edit()
        .remove(FOUR_CHAN_AUTHENTICATION_TOKEN)
        .remove(FOUR_CHAN_AUTHENTICATION_EXPIRY)
        .apply()
}

/**
 * Returns a new wrapper on each call; all of them read the same stored file.
 */
fun getSettings(context: Context) = Settings(context)

/**
 * Whether a successful submission is saved to the posts database; on until changed.
 */
fun getSubmissionSaveToPost() = BooleanSetting("submission_save_to_post", true)

/**
 * The switch shows the setting and writes it when flipped.
 */
fun setSwitchController(context: Context, switch: CompoundButton, setting: BooleanSetting) {
    // The switch is set before the listener is attached, so loading the stored value writes
    // nothing back.
    switch.isChecked = setting.get(context)
    switch.setOnCheckedChangeListener { _, isChecked -> setting.set(context, isChecked) }
}
