/*
 * Stand-in for the native voice engine that hosts com.zalsalin.voice.dvcl.OpenSlesSupport (the engine is not
 * served anywhere). It holds the engine's side of the eight natives OpenSlesSupport declares: nativeInitialize binds
 * a non-zero engine handle (0 is refused), nativeShutdown releases it, getOutputVolumeStreamType answers the
 * voice-call stream, and each callback prints one line with what it received to stdout (through System.out, the
 * stream the host JVM gives its output), so a run shows what reached the engine.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define FN(name) Java_com_zalsalin_voice_dvcl_OpenSlesSupport_##name

static void say(JNIEnv *env, const char *fmt, ...) {
    char line[2048] = "engine: ";
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line + 8, sizeof line - 8, fmt, ap);
    va_end(ap);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, sys,
            (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
    jclass ps = (*env)->GetObjectClass(env, out);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V"),
            (*env)->NewStringUTF(env, line));
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, ps, "flush", "()V"));
}

/* Route bits as OpenSlesDeviceTypes.Route gives them. */
static const char *route(int r, char *buf) {
    static const char *names[] = {"EARPIECE", "SPEAKER", "BLUETOOTH_SCO", "WIRED_HEADSET", "BLUETOOTH_A2DP", "?", "USB_DEVICE"};
    buf[0] = 0;
    for (int i = 0; i < 7; i++) {
        if (r & (1 << i)) {
            if (buf[0]) strcat(buf, "|");
            strcat(buf, names[i]);
        }
    }
    return buf[0] ? buf : "none";
}

static const char *mode(int m) {
    static const char *names[] = {"NORMAL", "RINGTONE", "IN_CALL", "IN_COMMUNICATION"};
    return m >= 0 && m < 4 ? names[m] : "other";
}

JNIEXPORT void JNICALL FN(nativeOnRouteChange)(JNIEnv *env, jobject self, jint from, jint to) {
    char a[128], b[128];
    say(env, "route %s -> %s", route(from, a), route(to, b));
}

JNIEXPORT void JNICALL FN(nativeOnModeChange)(JNIEnv *env, jobject self, jint from, jint to) {
    say(env, "mode %s -> %s", mode(from), mode(to));
}

JNIEXPORT void JNICALL FN(nativeOnDeviceEvent)(JNIEnv *env, jobject self, jint type, jint op, jstring name, jint hasMic) {
    static const char *types[] = {"Built in", "Headset Plug", "Bluetooth SCO", "Usb Audio", "Unknown"};
    static const char *mics[] = {"No", "Yes", "Unknown"};
    const char *n = name ? (*env)->GetStringUTFChars(env, name, NULL) : "";
    say(env, "device %s %s name='%s' hasMic=%s", type >= 0 && type < 5 ? types[type] : "?",
            op == 1 ? "Add" : op == 2 ? "Rem" : "?", n, hasMic >= 0 && hasMic < 3 ? mics[hasMic] : "?");
    if (name) (*env)->ReleaseStringUTFChars(env, name, n);
}

JNIEXPORT void JNICALL FN(nativeOnVolumeChange)(JNIEnv *env, jobject self, jfloat vol) {
    say(env, "volume %.2f", vol);
}

static jfieldID handleField(JNIEnv *env, jobject self) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativeHandle", "J");
}

JNIEXPORT jboolean JNICALL FN(nativeInitialize)(JNIEnv *env, jobject self, jlong handle) {
    if (handle == 0) {
        say(env, "initialize refused: handle 0");
        return JNI_FALSE;
    }
    (*env)->SetLongField(env, self, handleField(env, self), handle);
    say(env, "initialize handle %lld", (long long) handle);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(nativeShutdown)(JNIEnv *env, jobject self, jlong handle) {
    jboolean ok = handle != 0 && handle == (*env)->GetLongField(env, self, handleField(env, self));
    if (ok) (*env)->SetLongField(env, self, handleField(env, self), 0);
    say(env, "shutdown handle %lld%s", (long long) handle, ok ? "" : ": not the bound handle");
    return ok;
}

JNIEXPORT void JNICALL FN(nativeLog)(JNIEnv *env, jobject self, jint type, jstring tag, jstring msg) {
    const char *t = (*env)->GetStringUTFChars(env, tag, NULL), *m = (*env)->GetStringUTFChars(env, msg, NULL);
    say(env, "log %s: %s", t, m);
    (*env)->ReleaseStringUTFChars(env, tag, t);
    (*env)->ReleaseStringUTFChars(env, msg, m);
}

JNIEXPORT jint JNICALL FN(getOutputVolumeStreamType)(JNIEnv *env, jobject self) {
    return 0; /* AudioManager.STREAM_VOICE_CALL */
}
