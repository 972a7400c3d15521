// Stand-in for the Android_CN_OAID library, which no registry here serves. With no vendor ID
// service, it reads the device's secure setting "oaid".
package com.github.gzuliyujiang.oaid

import android.content.Context
import android.provider.Settings

interface IGetter {
    fun onOAIDGetComplete(result: String)
    fun onOAIDGetError(error: Exception)
}

object DeviceID {
    fun getOAID(context: Context, getter: IGetter) {
        val id = Settings.Secure.getString(context.contentResolver, "oaid")
        if (id.isNullOrEmpty()) getter.onOAIDGetError(IllegalStateException("No OAID on this device"))
        else getter.onOAIDGetComplete(id)
    }
}
