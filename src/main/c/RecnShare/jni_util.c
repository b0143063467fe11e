/* JVM handle and thread attachment for the library's own threads. */
#include "recnshare.h"

static JavaVM *g_vm;
static _Thread_local int attached_here;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void)reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* Env of the current thread; a native thread is attached as a daemon. */
JNIEnv *jni_thread_env(void)
{
    JNIEnv *env = NULL;

    if (!g_vm)
        return NULL;
    if ((*g_vm)->GetEnv(g_vm, (void **)&env, JNI_VERSION_1_6) == JNI_OK)
        return env;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL) != JNI_OK)
        return NULL;
    attached_here = 1;
    return env;
}

/* Detach before a native thread ends, if it was attached here. */
void jni_thread_done(void)
{
    if (attached_here) {
        (*g_vm)->DetachCurrentThread(g_vm);
        attached_here = 0;
    }
}

/* Print and clear a pending Java exception; returns 1 if there was one. */
int jni_clear(JNIEnv *env)
{
    if (!(*env)->ExceptionCheck(env))
        return 0;
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return 1;
}
