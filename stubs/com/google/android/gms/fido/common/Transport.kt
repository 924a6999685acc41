// Stand-in for Play services' FIDO transport: the WebAuthn authenticator transports.
package com.google.android.gms.fido.common

import app.health.parcel.MultiTypeCreator
import transportparse.TransportParseException

/**
 * Unlike Play services, there is no classic Bluetooth "bt" entry.
 */
enum class Transport(private val value: String) {
    USB("usb"), NFC("nfc"), BLE("ble"), HYBRID("hybrid"), INTERNAL("internal");

    override fun toString() = value

    companion object {
        @JvmField val CREATOR = MultiTypeCreator(9)

        @JvmStatic
        @Throws(TransportParseException::class)
        fun fromString(value: String?): Transport =
            entries.firstOrNull { it.value == value } ?: throw TransportParseException(value)
    }
}
