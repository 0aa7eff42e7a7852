/*
 * Captures the List<QuickSetting> type so that Gson can deserialize generic lists.
 */
package com.zentenix.notchscreenviex.activity

import com.zentenix.notchscreenviex.Models.QuickSetting
import com.google.gson.reflect.TypeToken

private class QuickSettingListTypeToken : TypeToken<List<QuickSetting>>()
