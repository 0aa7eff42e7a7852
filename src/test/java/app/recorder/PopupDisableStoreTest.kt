/*
 * Checks that importJson restores each entry under its key, where the entry's value is itself a
 * JSON string quoted with JSONObject.quote holding packageName, channel ids, names and importance
 * lists. It also checks that getModel returns null for a key the backup never contained.
 */
package app.recorder

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PopupDisableStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun importedBackupRestoresEachAppsChannelImportance() {
        val model = """{"packageName":"com.whatsapp","channelsId":["calls","chats"],"channelsName":["Calls","Chats"],"importance":[0,3]}"""
        PopupDisableStore.importJson("""{"com.whatsapp_appValue":${org.json.JSONObject.quote(model)}}""", context)

        val restored = PopupDisableStore.getModel("com.whatsapp_appValue", context)!!
        assertEquals("com.whatsapp", restored.packageName)
        assertEquals(listOf("calls", "chats"), restored.channelsId)
        assertEquals(listOf(0, 3), restored.importance)
        assertNull(PopupDisableStore.getModel("com.telegram_appValue", context))
    }
}
