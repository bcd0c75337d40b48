/*
 * Stand-in for the game's native engine (libgame.so). It implements the ad wrappers' native
 * callbacks, and each logs one line through android.util.Log naming the callback, the handle
 * and its arguments, e.g. "requestAdCallback handle=7 success=true".
 */
#include <jni.h>
#include <stdio.h>

#define TAG "libgame"

static void logCallback(JNIEnv *env, const char *name, jlong handle, const char *arg, int value)
{
	char line[160];
	if (arg)
		snprintf(line, sizeof line, "%s handle=%lld %s=%s", name, (long long) handle, arg, value ? "true" : "false");
	else
		snprintf(line, sizeof line, "%s handle=%lld", name, (long long) handle);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, TAG), (*env)->NewStringUTF(env, line));
}

#define HANDLE_ONLY(cls, name) \
	JNIEXPORT void JNICALL Java_com_cydevan_angrybirds_##cls##_##name(JNIEnv *env, jobject self, jlong handle) \
	{ logCallback(env, #name, handle, NULL, 0); }
#define WITH_FLAG(cls, name, arg) \
	JNIEXPORT void JNICALL Java_com_cydevan_angrybirds_##cls##_##name(JNIEnv *env, jobject self, jlong handle, jboolean arg) \
	{ logCallback(env, #name, handle, #arg, arg); }

WITH_FLAG(AdViewWrapper, requestAdCallback, success)
HANDLE_ONLY(AdViewWrapper, hidingFinishedCallback)
HANDLE_ONLY(ExpandableAdWrapper, onFailedToReceiveExpandableAd)
HANDLE_ONLY(ExpandableAdWrapper, onExpandableAdReady)
HANDLE_ONLY(ExpandableAdWrapper, onExpandableAdDisplays)
HANDLE_ONLY(ExpandableAdWrapper, onExpandableAdClosed)
HANDLE_ONLY(ExpandableAdWrapper, onExpandableAdHidden)
HANDLE_ONLY(ExpandableAdWrapper, onExpandableAdExpanded)
WITH_FLAG(InterstitialAdWrapper, setVideoReady, ready)
WITH_FLAG(InterstitialAdWrapper, fullScreenAdDisappeared, segmented)
