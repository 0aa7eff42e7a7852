package callbacks

import bluetooth.BluetoothType

/** Told when the user chooses to upload a custom icon for a Bluetooth device kind. */
interface UploadCallback {
    fun onUploadImage(folderName: String, bluetoothType: BluetoothType, position: Int)
}
