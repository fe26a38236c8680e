/*
 * Stand-in for libcherry, the native library that com.renbevia.MainActivity loads (not in the
 * repository). What the device library did is not known, so its two JNI functions do nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_renbevia_MainActivity_init(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_renbevia_MainActivity_releaseApp(JNIEnv *env, jobject thiz) {
}
