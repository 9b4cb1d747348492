/*
 * Stand-in for the game's native library (libcocos2dlua): implements the natives that
 * org.cocos2dx.utils.PCCommHelper declares. The engine is not here, so each value is printed and kept;
 * Cocos2dxActivity.getNativeRecord() reads them back, one line each.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char record[8192];

static void keep(const char *line) {
    size_t used = strlen(record);
    printf("[native] %s\n", line);
    fflush(stdout);
    if (used + strlen(line) + 2 < sizeof record) {
        strcat(record, line);
        strcat(record, "\n");
    }
}

static void keep_string(JNIEnv *env, const char *what, jstring value) {
    char line[2048];
    const char *s = value == NULL ? NULL : (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(line, sizeof line, "%s %s", what, s == NULL ? "" : s);
    if (s != NULL) {
        (*env)->ReleaseStringUTFChars(env, value, s);
    }
    keep(line);
}

JNIEXPORT void JNICALL
Java_org_cocos2dx_utils_PCCommHelper_setBatteryInfoC(JNIEnv *env, jclass cls, jint status, jint per) {
    char line[64];
    snprintf(line, sizeof line, "battery %d %d", (int) status, (int) per);
    keep(line);
}

JNIEXPORT void JNICALL
Java_org_cocos2dx_utils_PCCommHelper_setLocationInfoC(JNIEnv *env, jclass cls, jstring info) {
    keep_string(env, "location", info);
}

JNIEXPORT void JNICALL
Java_org_cocos2dx_utils_PCCommHelper_setSchemeUrlC(JNIEnv *env, jclass cls, jstring url) {
    keep_string(env, "scheme", url);
}

JNIEXPORT jstring JNICALL
Java_org_cocos2dx_lib_Cocos2dxActivity_getNativeRecord(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, record);
}
