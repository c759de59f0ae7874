/*
 * Stand-in for libcacheproxy.so, the native cache proxy that a client of CoreService sends with
 * LOAD_PROXY_CODE and which can't be had here. It only has to be a shared library for this
 * machine's processor that System.load accepts; the build makes target/libcacheproxy.so from it.
 */
#define JNI_VERSION_1_6 0x00010006

int JNI_OnLoad(void *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
