/* Stand-in for the game's xlcrash_report native library: CrashHandler's CNativeCrashInit prints the folder it gets. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_dalrovel_plugin_CrashHandler_CNativeCrashInit(JNIEnv *env, jclass cls, jstring dir)
{
	const char *d = dir ? (*env)->GetStringUTFChars(env, dir, NULL) : NULL;
	printf("xlcrash_report CNativeCrashInit dir=%s\n", d ? d : "(null)");
	fflush(stdout);
	if (d)
		(*env)->ReleaseStringUTFChars(env, dir, d);
}
