/*
 * Stand-in for libCommEncryptLib, the native library behind
 * com.calmelin.communicator.ndk.CommEncrypt (not served anywhere). Built by tools/jni.sh.
 * - CRC16A001: CRC-16 with the reflected polynomial 0xA001, initial value 0xFFFF.
 * - EncodeBuf: XORs the buffer with a key stream drawn from the one-byte key, so applying it
 *   again with the same key (as the server stand-in does) gives the plain bytes back.
 * - LockPwEncode(out, pwd, pos): out[0] = pos, out[1..] = pwd XOR a key stream from pos;
 *   LockPwDecode(pwd, pkt) is its inverse and returns pos.
 */
#include <jni.h>

static unsigned char next_key(unsigned int *state)
{
    *state = *state * 1103515245u + 12345u;
    return (unsigned char) (*state >> 16);
}

static void xor_stream(jbyte *buf, jint len, unsigned char key)
{
    unsigned int state = 0x5A00u | key;
    jint i;
    for (i = 0; i < len; i++)
        buf[i] ^= next_key(&state);
}

JNIEXPORT void JNICALL Java_com_calmelin_communicator_ndk_CommEncrypt_EncodeBuf(JNIEnv *env, jclass cls,
        jbyteArray buf, jint len, jbyte pwd)
{
    jbyte *data;
    if (len > (*env)->GetArrayLength(env, buf))
        len = (*env)->GetArrayLength(env, buf);
    data = (*env)->GetByteArrayElements(env, buf, NULL);
    xor_stream(data, len, (unsigned char) pwd);
    (*env)->ReleaseByteArrayElements(env, buf, data, 0);
}

JNIEXPORT void JNICALL Java_com_calmelin_communicator_ndk_CommEncrypt_LockPwEncode(JNIEnv *env, jclass cls,
        jbyteArray buf, jbyteArray pwd, jbyte pos)
{
    jbyte out[256];
    jint outLen = (*env)->GetArrayLength(env, buf), len = (*env)->GetArrayLength(env, pwd);
    jint i;
    if (outLen < 1)
        return;
    if (outLen > 256)
        outLen = 256;
    if (len > outLen - 1)
        len = outLen - 1;
    for (i = 0; i < outLen; i++)
        out[i] = 0;
    out[0] = pos;
    (*env)->GetByteArrayRegion(env, pwd, 0, len, out + 1);
    xor_stream(out + 1, outLen - 1, (unsigned char) pos);
    (*env)->SetByteArrayRegion(env, buf, 0, outLen, out);
}

JNIEXPORT jbyte JNICALL Java_com_calmelin_communicator_ndk_CommEncrypt_LockPwDecode(JNIEnv *env, jclass cls,
        jbyteArray pkt, jbyteArray pwd)
{
    jbyte in[256];
    jint inLen = (*env)->GetArrayLength(env, pwd), len = (*env)->GetArrayLength(env, pkt);
    if (inLen < 1)
        return 0;
    if (inLen > 256)
        inLen = 256;
    if (len > inLen - 1)
        len = inLen - 1;
    (*env)->GetByteArrayRegion(env, pwd, 0, inLen, in);
    xor_stream(in + 1, inLen - 1, (unsigned char) in[0]);
    (*env)->SetByteArrayRegion(env, pkt, 0, len, in + 1);
    return in[0];
}

JNIEXPORT jshort JNICALL Java_com_calmelin_communicator_ndk_CommEncrypt_CRC16A001(JNIEnv *env, jclass cls,
        jbyteArray buf, jint len)
{
    unsigned int crc = 0xFFFF;
    jbyte *data;
    jint i, b;
    if (len > (*env)->GetArrayLength(env, buf))
        len = (*env)->GetArrayLength(env, buf);
    data = (*env)->GetByteArrayElements(env, buf, NULL);
    for (i = 0; i < len; i++) {
        crc ^= (unsigned char) data[i];
        for (b = 0; b < 8; b++)
            crc = (crc & 1) ? (crc >> 1) ^ 0xA001 : crc >> 1;
    }
    (*env)->ReleaseByteArrayElements(env, buf, data, JNI_ABORT);
    return (jshort) crc;
}
