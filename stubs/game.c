/*
 * Stand-in for the native game library "game" (the Cocos2d-x game itself is not rebuilt): each
 * native method of Colorfulworld writes one line to stderr naming the call and its argument, and
 * appends it to the file that GAME_LOG names, where that is set.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void told(const char *call, const char *arg) {
	const char *path = getenv("GAME_LOG");
	FILE *log = path ? fopen(path, "a") : NULL;
	fprintf(stderr, "game: %s(%s)\n", call, arg);
	if (log) {
		fprintf(log, "%s(%s)\n", call, arg);
		fclose(log);
	}
}

JNIEXPORT void JNICALL Java_com_ixleria_colorfulworld_Colorfulworld_nativeisPad(JNIEnv *env, jclass cls, jboolean pad) {
	told("nativeisPad", pad ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_ixleria_colorfulworld_Colorfulworld_nativeCallback(JNIEnv *env, jclass cls) {
	told("nativeCallback", "");
}

JNIEXPORT void JNICALL Java_com_ixleria_colorfulworld_Colorfulworld_nativeSetTouch(JNIEnv *env, jclass cls) {
	told("nativeSetTouch", "");
}

JNIEXPORT void JNICALL Java_com_ixleria_colorfulworld_Colorfulworld_nativeChangeScreen(JNIEnv *env, jclass cls, jboolean isfillscreen) {
	told("nativeChangeScreen", isfillscreen ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_ixleria_colorfulworld_Colorfulworld_nativecloseApp(JNIEnv *env, jclass cls) {
	told("nativecloseApp", "");
}

JNIEXPORT void JNICALL Java_com_ixleria_colorfulworld_Colorfulworld_nativecancleCloseApp(JNIEnv *env, jclass cls) {
	told("nativecancleCloseApp", "");
}
