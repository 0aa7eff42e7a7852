package com.zentenix.notchscreenviex.activity

import android.os.Bundle
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import viewbinding.DisablePopupsBinding

/**
 * Hides the system heads-up pop-ups of chosen apps; opened from the main screen's "hide system
 * pop-ups" entry.
 */
class DisablePopupsActivity : BaseActivity() {

    var binding: DisablePopupsBinding? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DisablePopupsBinding.inflate(layoutInflater)
        this.binding = binding
        setContentView(binding.root)
        MyAppIsland.logAnalyticsEvent(this, "DisablePopupsScreen", "ScreenOpen")
        binding.backButton.setOnClickListener { onBackPressed() }
    }
}
