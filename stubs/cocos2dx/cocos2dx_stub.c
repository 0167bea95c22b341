/*
 * Stand-in for a Cocos2d-x game's native library: the one JNI function that the SDK calls when
 * translations are ready. It records the value in the system property
 * "cocos2dx.translation.prepared" ("true" or "false"), where Java can read it.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_net_garrimex_go2global_init_Go2Global_onCocos2dxTranslationPrepared(JNIEnv *env, jclass clazz,
                                                                        jboolean isSuccess) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID setProperty = (*env)->GetStaticMethodID(env, system, "setProperty",
                                                      "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "cocos2dx.translation.prepared");
    jstring value = (*env)->NewStringUTF(env, isSuccess ? "true" : "false");
    (*env)->CallStaticObjectMethod(env, system, setProperty, key, value);
}
