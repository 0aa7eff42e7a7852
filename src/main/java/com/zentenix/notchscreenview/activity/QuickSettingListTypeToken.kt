/*
 * Captures the generic type List<QuickSetting> so Gson can deserialize JSON into that list despite
 * type erasure.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenview.Models.QuickSetting
import com.google.gson.reflect.TypeToken

class QuickSettingListTypeToken : TypeToken<List<QuickSetting>>()
