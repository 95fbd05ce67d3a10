/*
 * Stand-in for the game's C++ side, which is not rebuilt here: the toolkit's native callbacks,
 * each writing one android.util.Log line (tag "Game", the callback's name) so that a run or a
 * test sees that the game was told.
 */
#include <jni.h>

static void tell(JNIEnv *env, const char *callback)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Game"), (*env)->NewStringUTF(env, callback));
}

JNIEXPORT void JNICALL Java_cn_fenvotor_toolkit_FunctionLibrary_onBannerShow(JNIEnv *env, jclass cls)
{
	tell(env, "onBannerShow");
}

JNIEXPORT void JNICALL Java_cn_fenvotor_toolkit_RewardedAdsLibrary_onRewardedAdViewed(JNIEnv *env, jclass cls)
{
	tell(env, "onRewardedAdViewed");
}

JNIEXPORT void JNICALL Java_cn_fenvotor_toolkit_RewardedAdsLibrary_onRewardedAdCanceled(JNIEnv *env, jclass cls)
{
	tell(env, "onRewardedAdCanceled");
}

JNIEXPORT void JNICALL Java_cn_fenvotor_toolkit_RewardedAdsLibrary_onRewardedAdClicked(JNIEnv *env, jclass cls)
{
	tell(env, "onRewardedAdClicked");
}
