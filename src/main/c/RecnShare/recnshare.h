/* Shared declarations of libRecnShare. */
#ifndef RECNSHARE_H
#define RECNSHARE_H

#include <jni.h>
#include <stdint.h>
#include <stdio.h>

/* Only the JNIEXPORT functions leave the library. */
#pragma GCC visibility push(hidden)

#define RATE 44100      /* frames per second inside the library */
#define OUT_BLOCK 256   /* frames per output block */

/* Codes of MusicPlayAndRecErrorType. */
enum {
    MPR_OK = 500,
    MPR_INVALID_VALUE = 502,
    MPR_READ_FAIL = 507,
    MPR_CONVERT_FAIL = 508,
    MPR_BAD_FORMAT = 512
};

/* jni_util.c */
JNIEnv *jni_thread_env(void);
void jni_thread_done(void);
int jni_clear(JNIEnv *env);

/* wav.c: reads a WAV as 16-bit stereo at RATE, returns an MPR_ code */
int wav_load(const char *path, int16_t **pcm, long *frames);
int wav_write_header(FILE *fp, uint32_t data_bytes);

/* audio_out.c */
typedef void (*out_render_fn)(int16_t *buf, int frames);
typedef void (*out_done_fn)(void);
void out_start(out_render_fn render, out_done_fn done);
void out_stop(void);

/* player.c */
void player_render(int16_t *buf, int frames);

/* analyzer.c */
typedef struct {
    float tempo;
    long *beats;
    long nbeats;
    long *meas;
    long nmeas;
} tempo_result;

typedef int (*progress_fn)(void *ctx, float progress);
int analyze_tempo(const int16_t *pcm, long frames, double start_frac, double len_frac,
                  int type, progress_fn progress, void *ctx, tempo_result *res);

/* mixer.c */
int mix_pcm16(const uint8_t *s1, int ch1, int len1, double g1,
              const uint8_t *s2, int ch2, int len2, double g2,
              uint8_t *dst, int chd, int lend);

#pragma GCC visibility pop

#endif
