/*
 * Stand-in for the app's native library rurillium_secure, which is not in the sources.
 * It holds no secret: both values come from the environment (RURILLIUM_APP_SECRET and
 * RURILLIUM_DEV_HASH, the SHA-256 hex of the dev code), empty when unset, so that an unset
 * hash matches no dev code.
 */
#include <jni.h>
#include <stdlib.h>

static jstring env_string(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

JNIEXPORT jstring JNICALL
Java_com_alberix_rurilliumoceannav_MainActivity_00024WebAppInterface_getAppSecretNative(JNIEnv *env, jobject self) {
    return env_string(env, "RURILLIUM_APP_SECRET");
}

JNIEXPORT jstring JNICALL
Java_com_alberix_rurilliumoceannav_MainActivity_00024WebAppInterface_getDevHashNative(JNIEnv *env, jobject self) {
    return env_string(env, "RURILLIUM_DEV_HASH");
}
