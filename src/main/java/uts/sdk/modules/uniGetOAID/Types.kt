package uts.sdk.modules.uniGetOAID

import com.github.gzuliyujiang.oaid.IGetter

class GetOAIDOptions(
    val success: (res: GetOAIDSuccess) -> Unit,
    val fail: (err: UniError) -> Unit,
    val complete: (res: Any) -> Unit
)

// The script side's options: any callback may be left out.
class GetOAIDOptionsJSONObject(
    val success: ((res: GetOAIDSuccess) -> Unit)? = null,
    val fail: ((err: UniError) -> Unit)? = null,
    val complete: ((res: Any) -> Unit)? = null
)

class GetOAIDSuccess(val oaid: String)

class UniError(val errSubject: String, val errCode: Number, val errMsg: String)

// Hands the library's answer to the callbacks: success or fail, then complete.
class OAIDGetter(private val options: GetOAIDOptions) : IGetter {
    override fun onOAIDGetComplete(result: String) {
        val res = GetOAIDSuccess(result)
        options.success(res)
        // complete gets the same object as success or fail, so it may receive a GetOAIDSuccess or
        // a UniError.
        options.complete(res)
    }

    override fun onOAIDGetError(error: Exception) {
        // Every library error becomes code 1300201; the exception itself is not passed on.
        val err = UniError(UniErrorSubject, 1300201, GetOAIDErrors.get(1300201)!!)
        options.fail(err)
        options.complete(err)
    }
}
