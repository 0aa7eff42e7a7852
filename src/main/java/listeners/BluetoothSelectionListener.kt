package listeners

import com.zentenix.notchscreenviex.Models.BluetoothCustomData

/** Told which icon is now selected for a Bluetooth device kind. */
interface BluetoothSelectionListener {
    fun onSelected(item: BluetoothCustomData)
}
