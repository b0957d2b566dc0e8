/* Stand-in for the game's GCloudVoice native library: GVoiceSDK's natives print what they get. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_dalrovel_sdk_ibridge_GVoiceSDK_CInit(JNIEnv *env, jclass cls)
{
	printf("GCloudVoice CInit\n");
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_dalrovel_sdk_ibridge_GVoiceSDK_CGVCallback(JNIEnv *env, jclass cls, jstring key, jint ret, jstring param)
{
	const char *k = key ? (*env)->GetStringUTFChars(env, key, NULL) : NULL;
	const char *p = param ? (*env)->GetStringUTFChars(env, param, NULL) : NULL;
	printf("GCloudVoice CGVCallback key=%s ret=%d param=%s\n", k ? k : "(null)", (int)ret, p ? p : "(null)");
	fflush(stdout);
	if (k)
		(*env)->ReleaseStringUTFChars(env, key, k);
	if (p)
		(*env)->ReleaseStringUTFChars(env, param, p);
}
