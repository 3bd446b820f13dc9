/*
 * Stand-in for the engine's native VPN client, libactclient, which can't be had here. It keeps the
 * service that registers its callbacks, and on vpnConnect hands that service the stand-in's tunnel
 * settings through prepare_and_start_vpn_callback, from a thread of its own, as the engine would
 * once its tunnel is up. It moves no packets.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <unistd.h>

#define STATE_CONNECTING 1  /* ActVpnService.Connecting */

static JavaVM *vm;
static jobject service;         /* global reference to the registered ActVpnService */
static int generation;          /* raised by vpnDisconnect, so a pending connect is dropped */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void keep_service(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&lock);
    if (service) (*env)->DeleteGlobalRef(env, service);
    service = (*env)->NewGlobalRef(env, obj);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_weltadex_dash_actclient_ActVpnService_setSockProtectCallback(JNIEnv *env, jobject obj) {
    keep_service(env, obj);
}

JNIEXPORT void JNICALL Java_com_weltadex_dash_actclient_ActVpnService_setTunInterfaceCallbacks(JNIEnv *env, jobject obj) {
    keep_service(env, obj);
}

static void *connect_thread(void *arg) {
    int started_generation = (int) (intptr_t) arg;
    JNIEnv *env;
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) return NULL;

    pthread_mutex_lock(&lock);
    jobject svc = service ? (*env)->NewGlobalRef(env, service) : NULL;
    pthread_mutex_unlock(&lock);

    if (svc) {
        jclass cls = (*env)->GetObjectClass(env, svc);
        jmethodID get_state = (*env)->GetStaticMethodID(env, cls, "getState", "()I");
        /* The tunnel comes up once onStartCommand has reported Connecting (waits 5 s at most), and
         * a moment later, as the service sets the state before it sends it to the receiver. */
        for (int i = 0; i < 500 && (*env)->CallStaticIntMethod(env, cls, get_state) != STATE_CONNECTING; i++)
            usleep(10000);
        usleep(100000);
        if (started_generation == generation) {
            jmethodID callback = (*env)->GetMethodID(env, cls, "prepare_and_start_vpn_callback",
                    "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;ILjava/lang/String;I)I");
            (*env)->CallIntMethod(env, svc, callback,
                    (*env)->NewStringUTF(env, "tun0"), (*env)->NewStringUTF(env, "10.8.0.2"), 32,
                    (*env)->NewStringUTF(env, "0.0.0.0"), 0, (*env)->NewStringUTF(env, "10.8.0.1"), 1500);
        }
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteGlobalRef(env, svc);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_weltadex_dash_actclient_ActVpnService_vpnConnect(JNIEnv *env, jclass cls) {
    pthread_t thread;
    (*env)->GetJavaVM(env, &vm);
    pthread_mutex_lock(&lock);
    intptr_t current = generation;
    pthread_mutex_unlock(&lock);
    if (pthread_create(&thread, NULL, connect_thread, (void *) current) == 0) pthread_detach(thread);
}

JNIEXPORT void JNICALL Java_com_weltadex_dash_actclient_ActVpnService_vpnDisconnect(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    generation++;
    if (service) (*env)->DeleteGlobalRef(env, service);
    service = NULL;
    pthread_mutex_unlock(&lock);
}
