/*
 * Stand-in for libJPLNetwork, the native UDP library behind com.calmelin.ndk.UdpSendReceive
 * (not served anywhere). One IPv4 UDP socket for the process, over real POSIX sockets.
 * Built by tools/jni.sh during the Maven build.
 */
#include <jni.h>
#include <string.h>
#include <unistd.h>
#include <poll.h>
#include <pthread.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

static volatile int sock = -1;
/* Moves on each init and de-init, under the lock: a receive that began on an earlier socket ends
 * instead of taking a datagram from the next one. */
static volatile int generation = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL Java_com_calmelin_ndk_UdpSendReceive_UdpInit(JNIEnv *env, jclass cls, jint port)
{
    struct sockaddr_in addr;
    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (fd < 0)
        return -1;
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_ANY);
    addr.sin_port = htons((unsigned short) port);
    if (bind(fd, (struct sockaddr *) &addr, sizeof(addr)) < 0) {
        close(fd);
        return -1;
    }
    pthread_mutex_lock(&lock);
    if (sock >= 0)
        close(sock);
    sock = fd;
    generation++;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calmelin_ndk_UdpSendReceive_SendData(JNIEnv *env, jclass cls,
        jbyteArray buf, jint length, jstring host, jint port)
{
    struct sockaddr_in addr;
    const char *ip;
    jbyte *data;
    int ok, n;
    if (sock < 0 || buf == NULL || host == NULL)
        return -1;
    if (length > (*env)->GetArrayLength(env, buf))
        length = (*env)->GetArrayLength(env, buf);
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons((unsigned short) port);
    ip = (*env)->GetStringUTFChars(env, host, NULL);
    ok = inet_pton(AF_INET, ip, &addr.sin_addr);
    (*env)->ReleaseStringUTFChars(env, host, ip);
    if (ok != 1)
        return -1;
    data = (*env)->GetByteArrayElements(env, buf, NULL);
    n = sendto(sock, data, length, 0, (struct sockaddr *) &addr, sizeof(addr));
    (*env)->ReleaseByteArrayElements(env, buf, data, JNI_ABORT);
    return n;
}

/* Blocks until a datagram arrives (returns its size) or the socket is closed or replaced (returns -1). */
JNIEXPORT jint JNICALL Java_com_calmelin_ndk_UdpSendReceive_ReceiveData(JNIEnv *env, jclass cls,
        jbyteArray buf, jintArray length, jbyteArray host, jintArray port)
{
    struct sockaddr_in from;
    socklen_t fromLen = sizeof(from);
    char tmp[65536];
    struct pollfd p;
    jint n, v;
    int fd = sock, g = generation;
    for (;;) {
        if (fd < 0 || g != generation)
            return -1;
        p.fd = fd;
        p.events = POLLIN;
        p.revents = 0;
        if (poll(&p, 1, 100) > 0 && (p.revents & POLLIN)) {
            pthread_mutex_lock(&lock);
            n = g == generation ? recvfrom(fd, tmp, sizeof(tmp), MSG_DONTWAIT, (struct sockaddr *) &from, &fromLen) : -1;
            pthread_mutex_unlock(&lock);
            if (n >= 0 || g != generation)
                break;
        }
    }
    if (n < 0)
        return -1;
    if (n > (*env)->GetArrayLength(env, buf))
        n = (*env)->GetArrayLength(env, buf);
    (*env)->SetByteArrayRegion(env, buf, 0, n, (jbyte *) tmp);
    if (length != NULL && (*env)->GetArrayLength(env, length) > 0)
        (*env)->SetIntArrayRegion(env, length, 0, 1, &n);
    if (host != NULL && (*env)->GetArrayLength(env, host) >= 4)
        (*env)->SetByteArrayRegion(env, host, 0, 4, (jbyte *) &from.sin_addr.s_addr);
    v = ntohs(from.sin_port);
    if (port != NULL && (*env)->GetArrayLength(env, port) > 0)
        (*env)->SetIntArrayRegion(env, port, 0, 1, &v);
    return n;
}

JNIEXPORT void JNICALL Java_com_calmelin_ndk_UdpSendReceive_UdpDeInit(JNIEnv *env, jclass cls)
{
    int fd;
    pthread_mutex_lock(&lock);
    fd = sock;
    sock = -1;
    generation++;
    if (fd >= 0)
        close(fd);
    pthread_mutex_unlock(&lock);
}
