/*
 * Records the screen to an MP4 file through MediaProjection and MediaRecorder, keeping the session
 * in top-level mutable state that all functions share. startRecord first ends any earlier session
 * and stores the promise callbacks. It then asks the user for capture permission, and on the
 * matching result builds the recorder and virtual display, starts encoding and schedules an
 * automatic stop. stopRecordInternal stops the encoder, releases everything through cleanup and
 * resolves with the file path, while cancelRecord releases everything and rejects instead. The
 * ByJs functions only forward to these.
 */
package uts.sdk.modules.utsScreenRecorder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.Looper
import io.dcloud.uts.Date
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.android.getUniActivity
import io.dcloud.uts.android.offAppActivityResult
import io.dcloud.uts.android.onAppActivityResult
import io.dcloud.uts.compareTo
import io.dcloud.uts.toDeferred
import io.dcloud.uts.toString
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Deferred

// 全局状态
var mediaProjection: MediaProjection? = null
var mediaRecorder: MediaRecorder? = null
var virtualDisplay: VirtualDisplay? = null
var stopRunnable: Runnable? = null
// One Handler: removeCallbacks only drops what it posted itself.
val stopHandler = Handler(Looper.getMainLooper())
// 当前录制任务的回调
var pendingResolve: ((String) -> Unit)? = null
var pendingReject: ((Any?) -> Unit)? = null
// 当前录制输出文件路径
var outputPath: String = ""

// 清理全部资源（定时器、虚拟屏、编码器、投影）
fun cleanup() {
	// 清理定时器
	try {
		// Copying the var to a local lets the null check hold for the removeCallbacks call.
		val r = stopRunnable
		if (r != null) {
			stopHandler.removeCallbacks(r)
			stopRunnable = null
		}
	} catch (e: Throwable) {
		// ignore
	}
	
	// 清理虚拟屏
	try {
		// Each resource is released in its own try so a failure in one step still lets the later
		// ones run and null their fields.
		if (virtualDisplay != null) {
			virtualDisplay!!.release()
			virtualDisplay = null
		}
	} catch (e: Throwable) {
		// ignore
	}
	
	// 清理编码器
	try {
		if (mediaRecorder != null) {
			mediaRecorder!!.reset()
			mediaRecorder!!.release()
			mediaRecorder = null
		}
	} catch (e: Throwable) {
		// ignore
	}
	
	// 清理投影
	try {
		if (mediaProjection != null) {
			mediaProjection!!.stop()
			mediaProjection = null
		}
	} catch (e: Throwable) {
		// ignore
	}
}

// 取消录制，返回 Promise 错误
fun cancelRecord() {
	try {
		cleanup()
	} catch (e: Throwable) {
	}
	try {
		// Resources are released before rejecting, and both callbacks are cleared afterwards, so
		// calling this twice rejects at most once.
		pendingReject?.invoke(UTSError("cancelled"))
	} catch (e: Throwable) {
	}
	pendingResolve = null
	pendingReject = null
}

// 停止编码并回调成功
fun stopRecordInternal() {
	try {
		if (mediaRecorder != null) {
			mediaRecorder!!.stop()
		}
	} catch (e: Throwable) {
		 /* ignore */
	}
	cleanup()
	// Path and callbacks are read and cleared before resolving, so a second stop (manual stop
	// after the timer fired) resolves nothing.
	val finalPath = outputPath
	outputPath = ""
	val res = pendingResolve
	pendingResolve = null
	pendingReject = null
	res?.invoke(finalPath)
}
// 初始化编码器与虚拟屏
@Throws(UTSError::class, IOException::class)
fun setupRecorder(activity: Activity) {
	val dm = activity.getResources().getDisplayMetrics()
	val width = dm.widthPixels
	val height = dm.heightPixels
	val density = dm.densityDpi
	// 输出到缓存目录
	val cacheDir = activity.getExternalCacheDir()
	// For example, a start at epoch millisecond 1000 writes screen_1000.mp4 in the external cache
	// dir, or in the internal cache when that is null.
	val f = if (cacheDir != null) { File(cacheDir, "screen_" + Date.now().toString(10) + ".mp4") } else { File(activity.getCacheDir(), "screen_" + Date.now().toString(10) + ".mp4") }
	outputPath = f.getAbsolutePath()

	val recorder = MediaRecorder()
	recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
	recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
	recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
	// 6Mbps、30fps，可根据需要调整
	recorder.setVideoEncodingBitRate(6_000_000)
	recorder.setVideoFrameRate(30)
	recorder.setVideoSize(width, height)
	recorder.setOutputFile(outputPath)
	// prepare() must come before getSurface() below, which needs a prepared recorder.
	recorder.prepare()
	mediaRecorder = recorder

	val projection = mediaProjection
	// The recorder is already stored at this point, so when this throws the caller's catch
	// releases it through cleanup.
	if (projection == null) {
		throw UTSError("MediaProjection not ready")
	}
	// The virtual display mirrors the screen size and density and draws into the recorder's
	// surface, which is only available after prepare(). Android 14+ needs a callback first.
	projection.registerCallback(object : MediaProjection.Callback() {}, null)
	virtualDisplay = projection.createVirtualDisplay(
		"UTSScreenRecorder",
		width, height, density,
		DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
		recorder.getSurface(), null, null
	)
}

// 启动录制（到时自动停止，默认 5000ms）
fun startRecord( durationMs: Number): UTSPromise<String> {
	return UTSPromise<String>(fun(resolve, reject){
		val activity = getUniActivity()
		if (activity == null) {
			reject(UTSError("No activity"))
			return
		}
		
		// 保证当前只有一个录制任务
		stopRecordInternal()
		
		// 记录回调
		pendingResolve = resolve
		// stopRecordInternal just ran, so any earlier promise was already resolved and overwriting
		// these callbacks leaves none pending.
		pendingReject = reject
		
		val manager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
		val intent = manager.createScreenCaptureIntent()

		// lateinit lets the lambda refer to itself when it unregisters.
		lateinit var listener: (Int, Int, Intent?) -> Unit
		listener = fun(requestCode, resultCode, data){
			// 2710 must match the request code passed to startActivityForResult below. Results for
			// any other request are ignored; this start's own result removes the listener.
			if (requestCode != 2710) return
			offAppActivityResult(listener)
			
			if (resultCode == Activity.RESULT_OK && data != null) {
				try {
					mediaProjection = manager.getMediaProjection(resultCode, data)
					setupRecorder(activity)
					// Encoding starts only after the virtual display is attached to the recorder's
					// surface.
					mediaRecorder!!.start()
					
					// 根据入参确定时长，未指定时默认 5000ms
					val delay = if (durationMs <= 0) 5000 else durationMs

					stopRunnable = Runnable {
						stopRecordInternal()
					}
					// The delay passes through its decimal string to a Long; durationMs 0 or below
					// gives 5000 ms, and 3000 gives 3000 ms.
					stopHandler.postDelayed(stopRunnable!!, java.lang.Long.valueOf(delay.toString(10)))
				}
				catch (e: Throwable) {
					// 启动失败
					reject(e)
					// Clearing the callbacks after rejecting keeps a later stop from resolving an
					// already settled promise.
					cleanup()
					pendingResolve = null
					pendingReject = null
				}
			}
			else {
				// 用户取消或失败
				reject(UTSError("Screen capture permission denied"))
				cleanup()
				pendingResolve = null
				pendingReject = null
			}
		}
		// The listener is registered before the permission dialog launches, so its result cannot
		// arrive unhandled.
		onAppActivityResult(listener)
		// 发起系统授权弹窗
		activity.startActivityForResult(intent, 2710)
	})
	
}

// 手动停止并回调路径
 fun stopRecord() {
	stopRecordInternal()
}

fun cancelRecordByJs() {
	cancelRecord()
}

suspend fun startRecordByJs(durationMs: Number): Deferred<String> {
	// The promise is exposed as a Deferred that completes with the recorded file path.
	return startRecord(durationMs).toDeferred()
}

fun stopRecordByJs() {
	stopRecord()
}
