package uts.sdk.modules.utsScreenRecorder;

public final class R {
    private R() {}
}
