/*
 * The SDK's native library (brasaria_sdk_a): RunSign digests the app's package name and its first
 * signing certificate; getPublicKey answers that digest as the key the SDK signs requests with.
 */
#include <jni.h>
#include <stdio.h>
#include <stdarg.h>
#include <string.h>

static unsigned long long digest = 0;
static int signed_ok = 0;

static void feed(const unsigned char *p, size_t n) {
    size_t i;
    for (i = 0; i < n; i++) {
        digest ^= p[i];
        digest *= 1099511628211ULL; /* FNV-1a */
    }
}

static jobject call(JNIEnv *env, jobject obj, const char *name, const char *sig, ...) {
    va_list args;
    jobject r;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    va_start(args, sig);
    r = (*env)->CallObjectMethodV(env, obj, m, args);
    va_end(args);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return r;
}

JNIEXPORT void JNICALL
Java_brasaria_android_sdkjni_brasaria_1android_1SdkJni_RunSign(JNIEnv *env, jobject self, jobject context) {
    jstring pkg = (jstring) call(env, context, "getPackageName", "()Ljava/lang/String;");
    jobject pm = call(env, context, "getPackageManager", "()Landroid/content/pm/PackageManager;");
    jobject info;
    digest = 14695981039346656037ULL;
    if (pkg != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, pkg, NULL);
        feed((const unsigned char *) s, strlen(s));
        (*env)->ReleaseStringUTFChars(env, pkg, s);
    }
    /* PackageManager.GET_SIGNATURES = 64 */
    info = (pm == NULL || pkg == NULL) ? NULL :
           call(env, pm, "getPackageInfo", "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;", pkg, 64);
    if (info != NULL) {
        jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "signatures",
                                        "[Landroid/content/pm/Signature;");
        jobjectArray sigs = f == NULL ? NULL : (jobjectArray) (*env)->GetObjectField(env, info, f);
        if (f == NULL) {
            (*env)->ExceptionClear(env);
        }
        if (sigs != NULL && (*env)->GetArrayLength(env, sigs) > 0) {
            jbyteArray cert = (jbyteArray) call(env, (*env)->GetObjectArrayElement(env, sigs, 0),
                                                "toByteArray", "()[B");
            if (cert != NULL) {
                jsize n = (*env)->GetArrayLength(env, cert);
                jbyte *b = (*env)->GetByteArrayElements(env, cert, NULL);
                feed((const unsigned char *) b, (size_t) n);
                (*env)->ReleaseByteArrayElements(env, cert, b, JNI_ABORT);
            }
        }
    }
    signed_ok = 1;
}

JNIEXPORT jstring JNICALL
Java_brasaria_android_sdkjni_brasaria_1android_1SdkJni_getPublicKey(JNIEnv *env, jobject self) {
    char key[17];
    if (!signed_ok) {
        return (*env)->NewStringUTF(env, "");
    }
    snprintf(key, sizeof key, "%016llx", digest);
    return (*env)->NewStringUTF(env, key);
}
