/*
 * Keeps popup-disable models as JSON strings in one shared-preferences file, and exports or
 * imports them through JSON files in a Downloads subfolder or a user-picked document tree. Each
 * companion method first calls ensureInitialized, which caches the preferences and a Gson instance
 * in companion fields shared by every caller. Instances of the class are created only to open the
 * preferences. After a successful write, each model export also stores the same JSON under its key
 * in the preferences. The tree URI is itself kept under the key "path", so savePath must run
 * before writeModelToDocument.
 */
package app.recorder

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Environment
import android.os.UserManager
import androidx.documentfile.provider.DocumentFile
import com.zentenix.notchscreenviex.Models.DefaultDisablePopupsModelClass
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter

class PopupDisableStore(private val context: Context?) {
    companion object {
        /**
         * Shared by every caller, and replaced when ensureInitialized reopens the file after the
         * user unlocks.
         */
        private var prefs: SharedPreferences? = null
        private var gson: Gson? = null

        // True while the cached prefs were opened before the user unlocked.
        private var prefsDeviceProtected = false
        /**
         * A value assigned here is kept by ensureInitialized unless prefsDeviceProtected is true
         * and the user is unlocked.
         */
        var targetPrefs: SharedPreferences?
            get() = prefs
            set(value) {
                prefs = value
            }
        var targetGson: Gson?
            get() = gson
            set(value) {
                gson = value
            }
        /**
         * Writes every preference entry, including "path", as a flat JSON object of strings and
         * overwrites any file of that name; failures are only logged.
         */
        fun exportAllToFile(fileName: String, context: Context?) {
            try {
                ensureInitialized(context)
                val all = targetPrefs?.all
                val root = JsonObject()
                if (all != null) {
                    // Values pass through toString, so a stored model string stays a quoted
                    // string, e.g. key "a" holding {"x":1} is written as "a":"{\"x\":1}".
                    for ((key, value) in all) root.addProperty(key, value.toString())
                }
                val json = targetGson?.toJson(root)
                val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val folder = File(downloads, "dynamic_island")
                if (!folder.exists()) folder.mkdirs()
                val file = File(folder, fileName)
                FileWriter(file).use { writer ->
                    writer.write(json)
                    writer.flush()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Expects the flat key-to-model-JSON shape that the export methods produce, and stores
         * each value unchanged under its key.
         */
        fun importJson(jsonString: String, context: Context?) {
            try {
                ensureInitialized(context)
                val type = object : TypeToken<Map<String?, String?>?>() {
                }.type
                val map = targetGson?.fromJson<Map<String, String>>(jsonString, type)
                if (map != null) {
                    for ((key, value) in map) {
                        // Each value is parsed as a model before it is stored, so a value that is
                        // not model JSON ends the import there; entries already applied stay
                        // saved.
                        val model = targetGson?.fromJson(value, DefaultDisablePopupsModelClass::class.java)
                        targetPrefs?.edit()?.putString(key, value)?.apply()
                    }
                }
            } catch (ex: Exception) {
                return
            }
        }

        /**
         * Reads the file's existing map and adds this key, so keys saved earlier survive, then
         * mirrors the model into preferences. Returns false only on IOException; other exceptions
         * propagate.
         */
        fun exportModelToFile(key: String, model: DefaultDisablePopupsModelClass, fileName: String, context: Context?): Boolean {
            return try {
                ensureInitialized(context)
                val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val folder = File(downloads, "dynamic_island")
                if (!folder.exists()) folder.mkdirs()
                val file = File(folder, fileName)
                var map = mutableMapOf<String, String>()
                if (file.exists()) {
                    val existing = file.readText()
                    val type = object : TypeToken<MutableMap<String?, String?>?>() {
                    }.type
                    map = targetGson?.fromJson(existing, type) ?: mutableMapOf()
                }
                val modelJson = targetGson?.toJson(model)
                map[key] = modelJson ?: ""
                FileWriter(file).use { writer ->
                    writer.write(targetGson?.toJson(map))
                    writer.flush()
                }
                targetPrefs?.edit()?.putString(key, modelJson)?.apply()
                true
            } catch (e: IOException) {
                e.printStackTrace()
                false
            }
        }

        /**
         * Returns null when the key is absent, when the preferences are unavailable, or when the
         * stored string does not parse as a model.
         */
        fun getModel(key: String, context: Context?): DefaultDisablePopupsModelClass? {
            ensureInitialized(context)
            val json = targetPrefs?.getString(key, null)
            return if (json != null) {
                try {
                    targetGson?.fromJson(json, DefaultDisablePopupsModelClass::class.java)
                } catch (e: Exception) {
                    null
                }
            } else null
        }

        /**
         * Performs the same merge as exportModelToFile, but inside the document tree that savePath
         * stored. The named document is never created here, and the preferences change only after
         * the write succeeds.
         */
        @Throws(IOException::class)
        fun writeModelToDocument(
            key: String,
            model: DefaultDisablePopupsModelClass,
            fileName: String,
            context: Context,
            contentResolver: ContentResolver
        ) {
            ensureInitialized(context)
            require(!(key.isBlank() || fileName.isBlank())) { "Key or filename cannot be empty" }
            val uri = Uri.parse(getStoredPath(context)) ?: throw IllegalArgumentException("Invalid file path URI")
            val documentTree = DocumentFile.fromTreeUri(context, uri)
                ?: throw IllegalStateException("Unable to access document tree")
            var existing: MutableMap<String, String>
            val targetFile = documentTree.findFile(fileName)?.takeIf { it.exists() }
            val content = targetFile?.let { file ->
                contentResolver.openInputStream(file.uri)?.use { input ->
                    BufferedReader(InputStreamReader(input, Charsets.UTF_8), 8192).use { it.readText() }
                }
            }
            // A missing or blank document starts a fresh map instead of failing to parse.
            if (!content.isNullOrBlank()) {
                val type = object : TypeToken<MutableMap<String?, String?>?>() {
                }.type
                existing = gson?.fromJson(content, type) ?: mutableMapOf()
            } else {
                existing = mutableMapOf()
            }
            val modelJson = gson?.toJson(model) ?: throw IllegalStateException("GSON serialization failed")
            existing[key] = modelJson
            // The document is looked up again for writing, and throws if absent, so it must
            // already exist in the tree.
            val writeTarget = documentTree.findFile(fileName)?.takeIf { it.exists() } ?: throw IllegalStateException("Unable to write to file: $fileName")
            // "wt" truncates the document before the merged map is written
            val success = contentResolver.openOutputStream(writeTarget.uri, "wt")?.use { output ->
                BufferedWriter(OutputStreamWriter(output, Charsets.UTF_8), 8192).use { writer ->
                    gson?.let {
                        it.toJson(existing, writer)
                        true
                    }
                }
            } ?: false
            // This is false when the output stream could not be opened or gson is null; the
            // preferences then stay unchanged and the call throws.
            if (success) {
                targetPrefs?.edit()?.putString(key, modelJson)?.apply()
            } else {
                throw IllegalStateException("Unable to write to file: $fileName")
            }
        }

        /**
         * Returns the tree URI string from savePath, "Not Valid" when none was saved, or null when
         * the preferences could not be opened.
         */
        fun getStoredPath(context: Context?): String? {
            ensureInitialized(context)
            return targetPrefs?.getString("path", "Not Valid")
        }

        /**
         * Once a path is saved, the returned set includes "path" alongside the model keys.
         */
        fun getAllKeys(context: Context?): MutableSet<String?>? {
            ensureInitialized(context)
            return targetPrefs?.all?.keys
        }

        fun savePath(uri: Uri?, context: Context?) {
            ensureInitialized(context)
            // A null uri is stored as the string "null".
            targetPrefs?.edit()?.putString("path", uri.toString())?.apply()
        }

        /**
         * Updates only the preferences; no file is written.
         */
        fun saveModel(model: DefaultDisablePopupsModelClass, key: String, context: Context?) {
            ensureInitialized(context)
            val modelJson = targetGson?.toJson(model)
            targetPrefs?.edit()?.putString(key, modelJson)?.apply()
        }

        /**
         * Lazily creates the shared preferences and Gson once (the preferences again once the user
         * has unlocked, if they came from device-protected storage); errors are logged and leave
         * them null, so every caller tolerates null.
         */
        fun ensureInitialized(context: Context?) {
            try {
                val unlocked = (context?.getSystemService(Context.USER_SERVICE) as? UserManager)?.isUserUnlocked == true
                // Before unlock, the first call opens device-protected storage and sets
                // prefsDeviceProtected to true. The first call after unlock reopens the normal
                // file and clears the flag, so the reopen happens once.
                if (prefs == null || (prefsDeviceProtected && unlocked)) {
                    prefs = PopupDisableStore(context).openPrefs("default_disable_popupskey")
                    prefsDeviceProtected = !unlocked
                }
                if (gson == null) gson = Gson()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * This is null when context is null, and openPrefs then returns null.
     */
    private val userManager =
        context?.getSystemService(Context.USER_SERVICE) as UserManager?
    fun openPrefs(prefName: String): SharedPreferences? {
        // While the user is still locked only device-protected storage can be read
        return if (userManager?.isUserUnlocked == true) {
            // After unlock the regular credential-protected file is used, which is separate from
            // the device-protected copy.
            context?.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS)
        } else {
            val deviceContext: Context? = context?.createDeviceProtectedStorageContext()
            deviceContext?.getSharedPreferences(prefName,Context.MODE_MULTI_PROCESS)
        }
    }
}
