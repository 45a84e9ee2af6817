/*
 * Keeps license and trial state in shared preferences and sends license activation requests over
 * HTTP. The same class also serves as several small helpers, each reading the untyped fields first
 * and second as its own types: position arrays and span items, a glyph checker, a lookup table for
 * a 16-byte block multiply, an action mode wrapper and session handler, and a font callback and
 * handler. A caller must put the types a method casts to into both fields before calling it.
 * License reads and writes all go through prefs(), which needs second to hold a lazily built
 * SharedPreferences.
 */
package app.license

import androidx.appcompat.view.ActionMode
import actionmode.ActionModeCallback
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.Selection
import android.text.TextPaint
import android.util.SparseIntArray
import android.view.KeyEvent
import android.view.Menu
import androidx.appcompat.view.menu.MenuWrapperICS
import androidx.core.internal.view.SupportMenu
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat
import androidx.emoji2.text.CallbackWrapper
import androidx.emoji2.text.DefaultGlyphChecker
import androidx.emoji2.text.EmojiRasterizer
import androidx.emoji2.text.EmojiSpan
import androidx.recyclerview.widget.FullSpanItem
import app.adb.ActivationResult
import app.adb.ApiResponse
import app.adb.ErrorResult
import app.adb.SuccessResult
import appdelegate.AnimationCallback
import appdelegate.SessionHandler
import androidx.core.provider.FontsContractCompat.FontRequestCallback
import androidx.core.graphics.PaintCompat
import regex.MatchGroups
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.util.UUID
import java.util.regex.Matcher
import kotlin.math.max
import org.bouncycastle.util.Pack
import org.json.JSONObject

/**
 * License and trial state kept in shared preferences; license requests go to
 * Lemon Squeezy's public license API.
 */
class LicenseManager : ActionModeCallback {

    /**
     * Untyped slot that each helper casts to its own type; ensureSize replaces it with a new,
     * larger array, so anything still holding the old array no longer sees updates.
     */
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    /**
     * Stores the matcher before building the groups object, so the matcher is already in first
     * when MatchGroups receives this instance.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(matcher: Matcher, input: String) {
        first = matcher
        second = MatchGroups(this)
    }

    /**
     * Two sparse arrays, which is the state clearCache expects in first.
     */
    constructor() {
        first = SparseIntArray()
        second = SparseIntArray()
    }

    /**
     * Leaves both fields null, so the caller must assign them before using any helper.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(kind: Int)

    val installId: String
        get() {
            // Only the random UUID is stored; it is created on the first read and saved with
            // apply, so later reads return the same id.
            var id = prefs().getString(KEY_INSTALL_ID, null)
            if (id.isNullOrEmpty()) {
                id = UUID.randomUUID().toString()
                prefs().edit().putString(KEY_INSTALL_ID, id).apply()
            }
            // The result is the manufacturer, a space, the model, " · " and the stored id; the
            // device part is read fresh on each call.
            return "${Build.MANUFACTURER} ${Build.MODEL} · $id"
        }

    val licenseKey: String? get() = prefs().getString(KEY_LICENSE, null)?.takeIf { it.isNotEmpty() }

    val instanceId: String? get() = prefs().getString(KEY_INSTANCE, null)?.takeIf { it.isNotEmpty() }

    /** True if a key is stored that validated on the configured product within the caching window. */
    val isLicenseValid: Boolean
        get() {
            // A key without an instance id counts as invalid, and so does a cleared product flag.
            if (licenseKey.isNullOrEmpty() || instanceId.isNullOrEmpty()) return false
            if (!prefs().getBoolean(KEY_PRODUCT_OK, false)) return false
            // If the timestamp is missing it defaults to 0, so the age is the whole epoch time and
            // far past the window; a clock set back before the check time gives a negative age,
            // which also fails. Example: a check 10 days ago gives 864,000,000 ms, which is within
            // 1,209,600,000 ms, so the result is true.
            val age = System.currentTimeMillis() - prefs().getLong(KEY_VALIDATED_AT, 0L)
            return age in 0..REVALIDATE_WINDOW_MS
        }

    /** Activates [key] for this install; on success the key, its instance and the check time are stored. */
    fun activate(key: String): ActivationResult {
        val response = try {
            // The install id string is sent as the instance name; network failures and timeouts
            // reach the catch below as IOException.
            postLicenseRequest("activate", mapOf("license_key" to key, "instance_name" to installId))
        } catch (e: IOException) {
            return ErrorResult("No internet \u2014 connect and try again.")
        }
        val json = response.json
        // A missing instance object or id becomes an empty string, which the check below treats as
        // failure.
        val instance = json?.optJSONObject("instance")?.optString("id").orEmpty()
        // All three must hold. For example, HTTP 200 with activated false still fails, and so does
        // activated true with no instance id.
        if (response.code !in 200..299 || json?.optBoolean("activated") != true || instance.isEmpty()) {
            val error = json?.optString("error").orEmpty()
            // The server's error text wins; if there is none, the code is shown, e.g. "Couldn't
            // activate this key (HTTP 404)."
            return ErrorResult(error.ifEmpty { "Couldn't activate this key (HTTP ${response.code})." })
        }
        // All four values go into one editor, so after apply readers see the new key, instance,
        // product flag and check time together.
        prefs().edit()
            .putString(KEY_LICENSE, key).putString(KEY_INSTANCE, instance)
            .putBoolean(KEY_PRODUCT_OK, true).putLong(KEY_VALIDATED_AT, System.currentTimeMillis())
            .apply()
        return SuccessResult.INSTANCE
    }

    /** Clears the stored key/instance/cache. */
    fun clearLicense() {
        // The install id and used trial time are kept, so clearing a license does not reset the
        // trial.
        prefs().edit()
            .remove(KEY_LICENSE).remove(KEY_INSTANCE)
            .remove(KEY_PRODUCT_OK).remove(KEY_VALIDATED_AT)
            .apply()
    }

    // --- Trial (30 min in total) ---------------------------------------------

    /** Trial time left; 0 = exhausted. */
    val trialRemainingMs: Long
        get() = (TRIAL_LIMIT_MS - prefs().getLong(KEY_TRIAL_USED_MS, 0L)).coerceAtLeast(0L)

    /**
     * Reading value runs the lazy initializer on first use; any other type in second fails with
     * ClassCastException.
     */
    fun prefs(): SharedPreferences =
        (second as Lazy<*>).value as SharedPreferences

    /** Grows the position array so that [position] fits; new slots hold -1. */
    fun ensureSize(position: Int) {
        // With no array yet, size is max(position, 10) + 1, e.g. position 3 gives 11 slots, all
        // -1.
        val data = first as IntArray?
        if (data == null) {
            val created = IntArray(max(position, 10) + 1)
            first = created
            created.fill(-1)
        } else if (position >= data.size) {
            // Doubles until position fits: size 11 and position 30 go to 22, then 44.
            var length = data.size
            while (length <= position) {
                length *= 2
            }
            val grown = IntArray(length)
            first = grown
            System.arraycopy(data, 0, grown, 0, data.size)
            // Only the slots beyond the old length are set to -1; copied entries keep their
            // values.
            grown.fill(-1, data.size, grown.size)
        }
    }

    /**
     * The result is cached in rasterizer.hasGlyph, where 0 means not yet checked, so the paint
     * lookup runs once per rasterizer.
     */
    fun hasGlyph(sequence: CharSequence, start: Int, end: Int, rasterizer: EmojiRasterizer): Boolean {
        if (rasterizer.hasGlyph == 0) {
            val checker = second as DefaultGlyphChecker
            val item = rasterizer.getMetadataItem()
            val offset = item.offset(8)
            if (offset != 0) {
                (item.buffer as ByteBuffer).getShort(offset + item.position)
            }
            // The shared builder is created on first use and cleared before each use, then filled
            // with the chars from start up to end.
            val builders = DefaultGlyphChecker.stringBuilder
            if (builders.get() == null) {
                builders.set(StringBuilder())
            }
            val builder = builders.get() as StringBuilder
            builder.setLength(0)
            var index = start
            while (index < end) {
                builder.append(sequence[index])
                index++
            }
            val paint: TextPaint = checker.textPaint
            val text = builder.toString()
            // 2 = glyph present, 1 = missing
            rasterizer.hasGlyph = if (PaintCompat.hasGlyph(paint, text)) 2 else 1
        }
        return rasterizer.hasGlyph == 2
    }

    fun clearCache() {
        (first as SparseIntArray).clear()
    }

    /** Multiplies the 16-byte block in place using the precomputed table. */
    @Suppress("UNCHECKED_CAST")
    fun multiplyH(block: ByteArray) {
        // Starts from the table row for the last byte, then works toward byte 0. Each step shifts
        // the 128-bit high:low value right by 8 bits, xors in the row for the current byte, and
        // folds the 8 bits shifted out of low back into high using shifts of 0, 1, 2 and 7.
        val table = second as Array<LongArray>
        val start = table[block[15].toInt() and 0xff]
        var high = start[0]
        var low = start[1]
        for (index in 14 downTo 0) {
            val entry = table[block[index].toInt() and 0xff]
            val carry = low shl 56
            low = (low ushr 8 or (high shl 56)) xor entry[1]
            high = high ushr 8 xor entry[0] xor carry xor (carry ushr 1) xor (carry ushr 2) xor (carry ushr 7)
        }
        // The result overwrites the input: high goes into bytes 0..7 and low into bytes 8..15,
        // big-endian.
        Pack.longToBigEndian(high, block, 0)
        Pack.longToBigEndian(low, block, 8)
    }

    /**
     * Does nothing when no array exists or position lies past its end.
     */
    fun offsetForAddition(position: Int, count: Int) {
        val data = first as IntArray?
        if (data != null && position < data.size) {
            val end = position + count
            ensureSize(end)
            val grown = first as IntArray
            // Example: size 20, position 5, count 3 copies slots 5..16 to 8..19, so the last count
            // entries drop off the end and slots 5..7 become -1.
            System.arraycopy(grown, position, grown, end, grown.size - position - count)
            (first as IntArray).fill(-1, position, end)
            val items = second as ArrayList<*>?
            if (items != null) {
                // Walks the span items from the end; any item at or after position moves up by
                // count.
                for (index in items.size - 1 downTo 0) {
                    val item = (second as ArrayList<*>)[index] as FullSpanItem
                    val itemPosition = item.position
                    if (itemPosition >= position) {
                        item.position = itemPosition + count
                    }
                }
            }
        }
    }

    /**
     * Same bounds rule as offsetForAddition; ensureSize(end) makes sure end is inside the array
     * before the copy.
     */
    fun offsetForRemoval(position: Int, count: Int) {
        val data = first as IntArray?
        if (data != null && position < data.size) {
            val end = position + count
            ensureSize(end)
            val grown = first as IntArray
            // Example: size 20, position 5, count 3 copies slots 8..19 down to 5..16 and sets
            // 17..19 to -1.
            System.arraycopy(grown, end, grown, position, grown.size - position - count)
            val current = first as IntArray
            current.fill(-1, current.size - count, current.size)
            val items = second as ArrayList<*>?
            if (items != null) {
                // Iterating backward keeps the remaining indices valid while removeAt drops items
                // inside the removed range [position, end); items at or after end move down by
                // count.
                for (index in items.size - 1 downTo 0) {
                    val item = (second as ArrayList<*>)[index] as FullSpanItem
                    val itemPosition = item.position
                    if (itemPosition >= position) {
                        if (itemPosition < end) {
                            (second as ArrayList<*>).removeAt(index)
                        } else {
                            item.position = itemPosition - count
                        }
                    }
                }
            }
        }
    }

    /**
     * The wrapped callback is told first, before any of the session handler's own action mode
     * state is torn down.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        val wrapper = first as CallbackWrapper
        val wrapped = wrapper.getActionModeWrapper(mode)
        wrapper.wrappedCallback.onDestroyActionMode(wrapped)
        val delegate = second as SessionHandler
        // A popup that is still waiting to be shown is unscheduled so it cannot appear after the
        // mode has ended.
        if (delegate.actionModePopup != null) {
            delegate.window.decorView.removeCallbacks(delegate.showActionModePopup)
        }
        if (delegate.actionModeView != null) {
            // Any running fade is cancelled before a new fade to alpha 0 starts, so two animations
            // never drive the same view.
            val running: ViewPropertyAnimatorCompat? = delegate.fadeAnimation
            running?.cancel()
            val fade = ViewCompat.animate(delegate.actionModeView)
            fade.alpha(0.0f)
            delegate.fadeAnimation = fade
            fade.setListener(AnimationCallback(2, this))
        }
        // The app is told with the old mode before actionMode is cleared; insets and the back
        // callback are refreshed afterward.
        delegate.appCallback?.onSupportActionModeFinished(delegate.actionMode)
        delegate.actionMode = null
        ViewCompat.requestApplyInsets(delegate.subDecor)
        delegate.updateBackCallback()
    }

    /**
     * Insets are requested before the wrapped callback runs.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        ViewCompat.requestApplyInsets((second as SessionHandler).subDecor)
        val wrapper = first as CallbackWrapper
        val wrapped = wrapper.getActionModeWrapper(mode)
        val menus = wrapper.menus
        // One MenuWrapperICS is kept per framework menu, so repeated prepares of the same menu
        // reuse its wrapper.
        var wrappedMenu = menus.getOrDefault(menu, null)
        if (wrappedMenu == null) {
            wrappedMenu = MenuWrapperICS(wrapper.context, menu as SupportMenu)
            menus.put(menu, wrappedMenu)
        }
        return wrapper.wrappedCallback.onPrepareActionMode(wrapped, wrappedMenu)
    }

    /** Posts the fetch result to the callback on the handler's thread. */
    fun deliver(result: FetchResult) {
        val status = result.status
        val callback = first as FontRequestCallback
        val handler = second as Handler
        // Status 0 posts the result value; any other status posts a failure carrying that status.
        // Both run on the handler's thread, not the caller's.
        if (status == 0) {
            handler.post(CallbackTask(0, callback, result.value))
        } else {
            handler.post(FailureTask(callback, status))
        }
    }

    companion object {
        private const val KEY_INSTALL_ID = "installId"
        private const val KEY_LICENSE = "licenseKey"
        private const val KEY_INSTANCE = "instanceId"
        private const val KEY_PRODUCT_OK = "productOk"
        private const val KEY_VALIDATED_AT = "lastValidatedEpoch"
        private const val KEY_TRIAL_USED_MS = "trialUsedMs"

        /** Total free trial time. */
        private const val TRIAL_LIMIT_MS = 30 * 60 * 1000L

        // how long a successful validation stays trusted
        private const val REVALIDATE_WINDOW_MS = 14L * 24 * 60 * 60 * 1000

        /** Deletes a whole emoji span when the cursor touches it and no modifier is held. */
        @JvmStatic
        fun handleDeleteKey(editable: Editable, event: KeyEvent, forward: Boolean): Boolean {
            // Any held modifier leaves the key to default handling.
            if (!KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                return false
            }
            val selectionStart = Selection.getSelectionStart(editable)
            val selectionEnd = Selection.getSelectionEnd(editable)
            // Only a collapsed cursor counts; a selection range or a missing selection falls
            // through to false.
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                val spans = editable.getSpans(selectionStart, selectionEnd, EmojiSpan::class.java)
                if (spans != null && spans.isNotEmpty()) {
                    for (span in spans) {
                        val spanStart = editable.getSpanStart(span)
                        val spanEnd = editable.getSpanEnd(span)
                        // Example: with a span over 4..6, backspace at 6, forward delete at 4 or
                        // either key at 5 deletes the whole span 4..6. Only the first matching
                        // span is removed.
                        if (forward && spanStart == selectionStart || !forward && spanEnd == selectionStart
                            || selectionStart > spanStart && selectionStart < spanEnd
                        ) {
                            editable.delete(spanStart, spanEnd)
                            return true
                        }
                    }
                }
            }
            return false
        }

        /** Group index of [position] when every item takes one of [spanCount] slots. */
        @JvmStatic
        fun spanGroupIndex(position: Int, spanCount: Int): Int {
            // Counts slots position by position and starts a new group each time a group fills.
            // Example: position 5 with spanCount 2 ends with group 2 and one slot used; 1 + 1 is
            // not above 2, so the result is 2 (positions 4 and 5 share group 2).
            var spanInGroup = 0
            var group = 0
            for (index in 0 until position) {
                spanInGroup++
                if (spanInGroup == spanCount) {
                    group++
                    spanInGroup = 0
                } else if (spanInGroup > spanCount) {
                    group++
                    spanInGroup = 1
                }
            }
            return if (spanInGroup + 1 > spanCount) group + 1 else group
        }

        /** The licence API that requests go to. */
        @JvmField
        var apiBase = "https://api.lemonsqueezy.com/v1/licenses/"

        @JvmStatic
        @Throws(IOException::class)
        fun postLicenseRequest(endpoint: String, fields: Map<String, String>): ApiResponse {
            val conn = (URL(apiBase + endpoint).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                // Connect and read each time out after 8 seconds and throw IOException to the
                // caller.
                connectTimeout = 8000
                readTimeout = 8000
                doOutput = true
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            }
            try {
                // Form-encodes each pair in UTF-8, so "a b" becomes "a+b" and pairs are joined
                // with &.
                val body = fields.entries.joinToString("&") { (k, v) ->
                    "${URLEncoder.encode(k, "UTF-8")}=${URLEncoder.encode(v, "UTF-8")}"
                }
                conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }

                val code = conn.responseCode
                // Non-2xx bodies come from the error stream so the server's JSON error can still
                // be read; a null stream gives empty text.
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
                // Blank or malformed bodies give a null json instead of an exception, leaving the
                // caller to use the status code.
                val json = runCatching {
                    if (text.isNotBlank()) JSONObject(text) else null
                }.getOrNull()
                return ApiResponse(code, json)
            } finally {
                // Runs even when writing or reading throws; the IOException then reaches the
                // caller.
                conn.disconnect()
            }
        }
    }
}
