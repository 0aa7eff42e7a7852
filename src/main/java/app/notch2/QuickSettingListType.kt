/*
 * Captures the generic List<QuickSetting> type at runtime so Gson can deserialize lists.
 */
package app.notch2

import com.zentenix.notchscreenviex.Models.QuickSetting
import com.google.gson.reflect.TypeToken

class QuickSettingListType : TypeToken<List<QuickSetting>>()
