/* Mixing of two 16-bit PCM buffers: native of AudioMixer. */
#include <math.h>
#include "recnshare.h"

static int sample_at(const uint8_t *p, int ch, long frame, int c)
{
    const uint8_t *s = p + (frame * ch + c) * 2;

    return (int16_t)(s[0] | s[1] << 8);
}

/* Sample for output channel c of a chd-channel frame: mono is copied, stereo to mono averaged. */
static double source(const uint8_t *p, int ch, long frame, int c, int chd)
{
    if (ch == chd)
        return sample_at(p, ch, frame, c);
    if (ch == 1)
        return sample_at(p, ch, frame, 0);
    if (chd == 1)
        return (sample_at(p, ch, frame, 0) + sample_at(p, ch, frame, 1)) / 2.0;
    return sample_at(p, ch, frame, c < ch ? c : ch - 1);
}

/* Mix the common frames into dst, clamped to 16 bits; returns the bytes written. */
int mix_pcm16(const uint8_t *s1, int ch1, int len1, double g1,
              const uint8_t *s2, int ch2, int len2, double g2,
              uint8_t *dst, int chd, int lend)
{
    long n, i;
    int c;

    if (ch1 < 1 || ch2 < 1 || chd < 1)
        return 0;
    n = len1 / (2 * ch1);
    if (len2 / (2 * ch2) < n)
        n = len2 / (2 * ch2);
    if (lend / (2 * chd) < n)
        n = lend / (2 * chd);
    if (n <= 0)
        return 0;
    for (i = 0; i < n; i++) {
        for (c = 0; c < chd; c++) {
            long v = lrint(source(s1, ch1, i, c, chd) * g1 + source(s2, ch2, i, c, chd) * g2);
            uint8_t *d = dst + (i * chd + c) * 2;
            if (v > 32767)
                v = 32767;
            if (v < -32768)
                v = -32768;
            d[0] = v & 0xff;
            d[1] = (v >> 8) & 0xff;
        }
    }
    return (int)(n * 2 * chd);
}

JNIEXPORT jint JNICALL Java_jp_co_dalratix_emi_rec_1n_1share_business_muxer_AudioMixer_call_1mix(
    JNIEnv *env, jobject thiz,
    jbyteArray src1, jint src1_ch, jint src1_length, jdouble src1_rate,
    jbyteArray src2, jint src2_ch, jint src2_length, jdouble src2_rate,
    jbyteArray dst1, jint dst1_ch, jint dst1_length)
{
    jbyte *a, *b, *d;
    int n;

    if (!src1 || !src2 || !dst1)
        return 0;
    /* never past the real arrays */
    if (src1_length > (*env)->GetArrayLength(env, src1))
        src1_length = (*env)->GetArrayLength(env, src1);
    if (src2_length > (*env)->GetArrayLength(env, src2))
        src2_length = (*env)->GetArrayLength(env, src2);
    if (dst1_length > (*env)->GetArrayLength(env, dst1))
        dst1_length = (*env)->GetArrayLength(env, dst1);
    a = (*env)->GetPrimitiveArrayCritical(env, src1, NULL);
    b = (*env)->GetPrimitiveArrayCritical(env, src2, NULL);
    d = (*env)->GetPrimitiveArrayCritical(env, dst1, NULL);
    n = a && b && d ? mix_pcm16((const uint8_t *)a, src1_ch, src1_length, src1_rate,
                                (const uint8_t *)b, src2_ch, src2_length, src2_rate,
                                (uint8_t *)d, dst1_ch, dst1_length) : 0;
    if (d)
        (*env)->ReleasePrimitiveArrayCritical(env, dst1, d, 0);
    if (b)
        (*env)->ReleasePrimitiveArrayCritical(env, src2, b, JNI_ABORT);
    if (a)
        (*env)->ReleasePrimitiveArrayCritical(env, src1, a, JNI_ABORT);
    return n;
}
