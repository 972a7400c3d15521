/*
 * Fetches the device OAID by handing the app context and the caller's options, wrapped in an
 * OAIDGetter, to DeviceID.getOAID. getOAIDByJs copies a JS-style options object's nullable
 * callbacks into a GetOAIDOptions and then delegates.
 */
package uts.sdk.modules.uniGetOAID

import com.github.gzuliyujiang.oaid.DeviceID
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA

val UniErrorSubject = "uni-getOAID"
// 错误码与错误信息的映射
val GetOAIDErrors: Map<Number, String> = Map<Number, String>(_uA(
	_uA(1300201, "system error")
))

// 获取 OAID，结果通过 options 中的回调返回
val getOAID = fun(options: GetOAIDOptions) {
    DeviceID.getOAID(UTSAndroid.appContext, OAIDGetter(options));
}

 fun getOAIDByJs(options: GetOAIDOptionsJSONObject) {
	getOAID(GetOAIDOptions(
		success = fun(res: GetOAIDSuccess){
			options.success?.invoke(res)
		},
		fail = fun(err: UniError){
			options.fail?.invoke(err)
		},
		complete = fun(res: Any){
			options.complete?.invoke(res)
		}
	))
}
