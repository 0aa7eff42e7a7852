/*
 * Wraps a Supabase client to call three Postgres RPC functions and decode their results into an
 * Int, a ReferralCodeModel or a Char. Function and parameter names, and the client's URL and key,
 * are all read from StringTable at run time. Each call catches any exception and returns a fixed
 * fallback instead of throwing: -2, null and 'I' respectively. The companion object builds one
 * shared client lazily on first use and hands out a single RemoteStore through current.
 */
package app.notch2

import app.strings.StringTable
import com.zentenix.notchscreenviex.Models.ReferralCodeModel
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.rpc
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.coroutines.withContext
import kotlin.reflect.typeOf

class RemoteStore(private val client: SupabaseClient) {
    private val TAG: String = StringTable.lookup(-6776811892168344218L)

    /**
     * Sends u as the only named argument, and a null u is still placed in the map. Unlike the
     * other two fetches, this one does not switch to Dispatchers.IO, so it runs on the caller's
     * dispatcher.
     */
    suspend fun fetchInt(u: String?): Int {
        try {
            val postgrest = client.postgrest
            val functionName: String = StringTable.lookup(-6776811986657624730L)
            val paramName: String = StringTable.lookup(-6776812068262003354L)
            val parameters = mapOf(paramName to u)
            // The parameter map is serialized and re-read as a JSON object for the remote call
            val encoded = postgrest.serializer.encode(typeOf<Map<String, String>>(), parameters)
            val jsonParameters = Json.decodeFromString(JsonElement.serializer(), encoded).jsonObject
            val response = postgrest.rpc(functionName, jsonParameters) {}
            // decodeAs<Int> expects the RPC body to be a bare integer. Any other shape throws and
            // lands in the catch, which returns -2.
            return response.decodeAs<Int>()
        } catch (e: Exception) {
            return -2
        }
    }


    /**
     * Calls an RPC that takes no parameters and returns rows, and keeps only the first row. An
     * empty result gives null just as a failure does, so callers cannot tell the two apart.
     */
    suspend fun fetchReferralCode(): ReferralCodeModel? {
        return withContext(Dispatchers.IO) {
            try {
                val postgrest = client.postgrest
                val functionName: String = StringTable.lookup(-6776811604405535386L)
                val response = postgrest.rpc(functionName)
                return@withContext response.decodeAs<List<ReferralCodeModel>>()
                    .firstOrNull()
            } catch (e: Exception) {
                return@withContext null
            }
        }
    }

    /**
     * Builds its parameters the same way as fetchInt, but runs on Dispatchers.IO and decodes the
     * result as a single Char. A failure at any step returns 'I'.
     */
    suspend fun fetchChar(u: String?): Char {
        return withContext(Dispatchers.IO) {
            try {
                val postgrest = client.postgrest
                val functionName: String = StringTable.lookup(-6776811299462857370L)
                val paramName: String = StringTable.lookup(-6776811376772268698L)
                val parameters = mapOf(paramName to u)
                // The parameter map is serialized and re-read as a JSON object for the remote call
                val encoded = postgrest.serializer.encode(typeOf<Map<String, String>>(), parameters)
                val jsonParameters = Json.decodeFromString(JsonElement.serializer(), encoded).jsonObject
                val response = postgrest.rpc(functionName, jsonParameters) {}
                return@withContext response.decodeAs<Char>()
            } catch (e: Exception) {
                return@withContext 'I'
            }
        }
    }

    companion object {
        private val SHARED_TAG: String = StringTable.lookup(-6776813369637094042L)
        private val fileName: String = StringTable.lookup(-6776813545730753178L)

        /**
         * by lazy builds the client once, on first access, using the default synchronized mode.
         * Every RemoteStore made by current shares this one client.
         */
        private val sharedClient: SupabaseClient by lazy { buildClient() }

        /**
         * The getter creates the instance on first read and returns that same instance afterwards.
         * Because the setter is private, the getter is the only thing that fills the field, so a
         * read of current never yields null.
         */
        var current: RemoteStore? = null
            get() {
                if (field == null) {
                    field = RemoteStore(sharedClient)
                }
                return field
            }
            private set

        private fun buildClient(): SupabaseClient {
            val url: String = StringTable.lookup(-6776812295895270042L)
            val key: String = StringTable.lookup(-6776812471988929178L)

            // Only the Postgrest plugin is installed, which is what the rpc calls above rely on.
            // Any other Supabase module would have to be installed here too.
            return createSupabaseClient(url, key) {
                install(Postgrest)
            }
        }
    }
}
