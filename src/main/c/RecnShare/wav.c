/* WAV reading (to 16-bit stereo at RATE) and the canonical 44-byte header. */
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include "recnshare.h"

static uint32_t rd16(const uint8_t *p)
{
    return p[0] | (uint32_t)p[1] << 8;
}

static uint32_t rd32(const uint8_t *p)
{
    return p[0] | (uint32_t)p[1] << 8 | (uint32_t)p[2] << 16 | (uint32_t)p[3] << 24;
}

static void wr16(uint8_t *p, uint32_t v)
{
    p[0] = v & 0xff;
    p[1] = (v >> 8) & 0xff;
}

static void wr32(uint8_t *p, uint32_t v)
{
    wr16(p, v & 0xffff);
    wr16(p + 2, v >> 16);
}

/* One sample as 16-bit; float formats assume a little-endian host. */
static int16_t sample16(const uint8_t *p, int is_float, int bits)
{
    double v;

    if (is_float) {
        if (bits == 32) {
            float f;
            memcpy(&f, p, 4);
            v = f;
        } else {
            memcpy(&v, p, 8);
        }
        v *= 32768.0;
        if (v > 32767.0)
            v = 32767.0;
        if (v < -32768.0)
            v = -32768.0;
        return (int16_t)v;
    }
    switch (bits) {
    case 8:
        return (int16_t)((p[0] - 128) * 256);
    case 16:
        return (int16_t)rd16(p);
    case 24:
        return (int16_t)rd16(p + 1);
    default:
        return (int16_t)rd16(p + 2);
    }
}

static uint8_t *read_file(const char *path, long *size)
{
    FILE *fp = fopen(path, "rb");
    uint8_t *buf = NULL;
    long n;

    if (!fp)
        return NULL;
    if (fseek(fp, 0, SEEK_END) == 0 && (n = ftell(fp)) >= 0 && fseek(fp, 0, SEEK_SET) == 0) {
        buf = malloc(n > 0 ? n : 1);
        if (buf && (long)fread(buf, 1, n, fp) != n) {
            free(buf);
            buf = NULL;
        }
        *size = n;
    }
    fclose(fp);
    return buf;
}

/* Linear resampling of stereo frames to RATE. */
static int16_t *resample(const int16_t *in, long n, long rate, long *out_n)
{
    long m = (long)((double)n * RATE / rate), i;
    int16_t *out = malloc((size_t)(m > 0 ? m : 1) * 4);
    double step = (double)rate / RATE;

    if (!out)
        return NULL;
    for (i = 0; i < m; i++) {
        double x = i * step;
        long j = (long)x;
        double f = x - j;
        long k = j + 1 < n ? j + 1 : j;
        out[2 * i] = (int16_t)lrint(in[2 * j] + (in[2 * k] - in[2 * j]) * f);
        out[2 * i + 1] = (int16_t)lrint(in[2 * j + 1] + (in[2 * k + 1] - in[2 * j + 1]) * f);
    }
    *out_n = m;
    return out;
}

int wav_load(const char *path, int16_t **pcm, long *frames)
{
    long size = 0, pos = 12, data_off = -1, data_len = 0, n, i;
    int fmt_ok = 0, is_float = 0, ch = 0, bits = 0, bps;
    long rate = 0;
    uint8_t *buf = read_file(path, &size);
    int16_t *out;

    if (!buf)
        return MPR_READ_FAIL;
    if (size < 12 || memcmp(buf, "RIFF", 4) != 0 || memcmp(buf + 8, "WAVE", 4) != 0) {
        free(buf);
        return MPR_BAD_FORMAT;
    }
    /* walk the chunks */
    while (pos + 8 <= size) {
        uint32_t len = rd32(buf + pos + 4);
        const uint8_t *body = buf + pos + 8;
        if (memcmp(buf + pos, "fmt ", 4) == 0 && len >= 16 && pos + 8 + 16 <= size) {
            int tag = rd16(body);
            if (tag == 0xFFFE && len >= 26 && pos + 8 + 26 <= size)
                tag = rd16(body + 24);
            ch = rd16(body + 2);
            rate = rd32(body + 4);
            bits = rd16(body + 14);
            is_float = tag == 3;
            fmt_ok = (tag == 1 && (bits == 8 || bits == 16 || bits == 24 || bits == 32))
                || (tag == 3 && (bits == 32 || bits == 64));
        } else if (memcmp(buf + pos, "data", 4) == 0) {
            data_off = pos + 8;
            data_len = len;
            /* size 0, 0xFFFFFFFF or past the end: data runs to the end of the file */
            if (len == 0 || len == 0xFFFFFFFFu || data_off + (long)len > size)
                data_len = size - data_off;
            break;
        }
        pos += 8 + (long)len + (len & 1);
    }
    if (!fmt_ok || ch < 1 || rate <= 0 || data_off < 0) {
        free(buf);
        return MPR_BAD_FORMAT;
    }
    bps = bits / 8;
    n = data_len / (ch * bps);
    out = malloc((size_t)(n > 0 ? n : 1) * 4);
    if (!out) {
        free(buf);
        return MPR_CONVERT_FAIL;
    }
    /* mono goes to both sides; more channels keep the first two */
    for (i = 0; i < n; i++) {
        const uint8_t *p = buf + data_off + i * ch * bps;
        out[2 * i] = sample16(p, is_float, bits);
        out[2 * i + 1] = ch > 1 ? sample16(p + bps, is_float, bits) : out[2 * i];
    }
    free(buf);
    if (rate != RATE) {
        long m;
        int16_t *r = resample(out, n, rate, &m);
        free(out);
        if (!r)
            return MPR_CONVERT_FAIL;
        out = r;
        n = m;
    }
    *pcm = out;
    *frames = n;
    return MPR_OK;
}

/* Canonical header: PCM, 2 ch, RATE, 16-bit. */
int wav_write_header(FILE *fp, uint32_t data_bytes)
{
    uint8_t h[44];

    memcpy(h, "RIFF", 4);
    wr32(h + 4, 36 + data_bytes);
    memcpy(h + 8, "WAVEfmt ", 8);
    wr32(h + 16, 16);
    wr16(h + 20, 1);
    wr16(h + 22, 2);
    wr32(h + 24, RATE);
    wr32(h + 28, RATE * 4);
    wr16(h + 32, 4);
    wr16(h + 34, 16);
    memcpy(h + 36, "data", 4);
    wr32(h + 40, data_bytes);
    return fwrite(h, 1, 44, fp) == 44 ? 0 : -1;
}
