/* Player engine (songs, clicks, precount, A-B loop, recording): natives of MusicPlayAndRec and ClickRenderer. */
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "recnshare.h"

#define MPR(name) Java_jp_co_dalratix_emi_rec_1n_1share_business_audio_MusicPlayAndRec_##name
#define CLICK(name) Java_jp_co_dalratix_emi_rec_1n_1share_business_audio_ClickRenderer_##name

#define MAX_TRACKS 8
#define MAX_VOICES 8

enum { ST_STOP, ST_PRECOUNT, ST_PLAY };

typedef struct {
    int16_t *pcm;
    long frames;
} sound;

typedef struct {
    long pos;
    int accent;
} beat;

typedef struct {
    const sound *snd;
    long at;
} voice;

/* Callbacks due after one rendered block. */
typedef struct {
    int start_play, start_rec, eof, error, stop_rec;
    unsigned start_gen, eof_gen;
    int64_t start_count, stop_count;
    int eof_ms, error_code;
} events;

static struct {
    pthread_mutex_t lock;
    /* song files; index = channel */
    sound track[MAX_TRACKS];
    float track_vol[MAX_TRACKS];
    int ntrack;
    long duration;
    float master_vol;
    /* transport */
    int state;
    unsigned gen;           /* bumped by every start and stop */
    int notify_start;       /* the source starts at the next frame */
    double pos;             /* song position in frames */
    double rate;
    double tempo;
    int precount_sum;
    long pc_t, pc_len, pc_step;
    int ping;
    int at_eof;
    int64_t accum;
    /* A-B loop in seconds */
    int loop_on;
    double loop_a, loop_b;
    /* clicks */
    beat *beats;
    long nbeats;
    int click_on, shift;
    float click_vol;
    sound click, accent;
    voice voices[MAX_VOICES];
    double next_click;      /* song frame of the next click, < 0 if none */
    int next_accent;
    /* recording */
    int recording, rec_started;
    FILE *rec_fp;
    uint32_t rec_bytes;
    /* Java side */
    jobject obj;
    jmethodID on_stop_music, on_start_play, on_start_rec, on_stop_rec, on_error;
} E = {
    .lock = PTHREAD_MUTEX_INITIALIZER,
    .track_vol = { 1, 1, 1, 1, 1, 1, 1, 1 },
    .master_vol = 1,
    .rate = 1,
    .tempo = 120,
    .click_on = 1,
    .click_vol = 1,
    .next_click = -1,
};

static int16_t clamp16(float v)
{
    if (v >= 32767.0f)
        return 32767;
    if (v <= -32768.0f)
        return -32768;
    return (int16_t)lrintf(v);
}

/* Short decaying tone for a click file that can't be read. */
static void synth_click(sound *s, double hz)
{
    long n = RATE / 30, i;

    s->pcm = malloc(n * 4);
    s->frames = s->pcm ? n : 0;
    for (i = 0; i < s->frames; i++) {
        double v = sin(6.283185307179586 * hz * i / RATE) * exp(-(double)i / (RATE * 0.006)) * 16000;
        s->pcm[2 * i] = s->pcm[2 * i + 1] = (int16_t)v;
    }
}

static void load_click(JNIEnv *env, jstring path, sound *s, double hz)
{
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;

    s->pcm = NULL;
    s->frames = 0;
    if (p) {
        if (wav_load(p, &s->pcm, &s->frames) != MPR_OK || s->frames == 0) {
            free(s->pcm);
            s->pcm = NULL;
        }
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    if (!s->pcm)
        synth_click(s, hz);
}

/* Click time of beat i, halfway to the next beat when shifted. */
static double click_pos(long i)
{
    double gap = 0;

    if (!E.shift)
        return E.beats[i].pos;
    if (i + 1 < E.nbeats)
        gap = E.beats[i + 1].pos - E.beats[i].pos;
    else if (i > 0)
        gap = E.beats[i].pos - E.beats[i - 1].pos;
    return E.beats[i].pos + gap / 2;
}

/* First click at or after song frame p; the metronome grid without a song. */
static double click_from(double p, int *accent)
{
    long lo = 0, hi = E.nbeats;

    *accent = 0;
    if (E.ntrack == 0) {
        double step = RATE * 60.0 / E.tempo;
        return ceil(p / step) * step;
    }
    while (lo < hi) {
        long mid = (lo + hi) / 2;
        if (click_pos(mid) < p)
            lo = mid + 1;
        else
            hi = mid;
    }
    if (lo >= E.nbeats)
        return -1;
    *accent = E.beats[lo].accent;
    return click_pos(lo);
}

static void reschedule(void)
{
    E.next_click = click_from(E.pos, &E.next_accent);
}

static void start_voice(const sound *s)
{
    int i, v = 0;

    if (!s->pcm || s->frames == 0)
        return;
    for (i = 0; i < MAX_VOICES; i++) {
        if (!E.voices[i].snd) {
            v = i;
            break;
        }
    }
    E.voices[v].snd = s;
    E.voices[v].at = 0;
}

static void transport_start(int precount)
{
    E.gen++;
    E.at_eof = 0;
    E.pc_t = 0;
    E.pc_step = lround(RATE * 60.0 / (E.tempo * E.rate));
    if (E.pc_step < 1)
        E.pc_step = 1;
    E.pc_len = precount ? E.precount_sum * E.pc_step : 0;
    E.state = E.pc_len > 0 ? ST_PRECOUNT : ST_PLAY;
    E.notify_start = 1;
    reschedule();
}

/* Stop without callbacks; the position stays. */
static void transport_stop(void)
{
    E.gen++;
    E.state = ST_STOP;
    E.notify_start = 0;
    E.ping = 0;
    memset(E.voices, 0, sizeof E.voices);
}

/* Take the recording file off the engine; finish it with rec_finish outside the lock. */
static FILE *rec_take(uint32_t *bytes)
{
    FILE *fp = E.rec_fp;

    *bytes = E.rec_bytes;
    E.rec_fp = NULL;
    E.rec_bytes = 0;
    E.recording = 0;
    E.rec_started = 0;
    return fp;
}

static void rec_finish(FILE *fp, uint32_t bytes)
{
    if (!fp)
        return;
    if (fseek(fp, 0, SEEK_SET) == 0)
        wav_write_header(fp, bytes);
    fclose(fp);
}

static void seek_frames(double f)
{
    if (f < 0)
        f = 0;
    if (E.ntrack > 0 && f > E.duration)
        f = E.duration;
    E.pos = f;
    E.at_eof = 0;
    reschedule();
}

static void track_frame(const sound *s, double pos, float *l, float *r)
{
    long i = (long)pos;
    double f = pos - i;
    const int16_t *a, *b;

    if (i < 0 || i >= s->frames) {
        *l = *r = 0;
        return;
    }
    a = s->pcm + 2 * i;
    b = i + 1 < s->frames ? a + 2 : a;
    *l = (float)(a[0] + (b[0] - a[0]) * f);
    *r = (float)(a[1] + (b[1] - a[1]) * f);
}

/* Move the song position one output frame on: loop, end of song. */
static void advance(events *ev)
{
    double prev = E.pos, b = E.loop_b * RATE;

    if (E.at_eof)
        return;
    E.pos += E.rate;
    if (E.ntrack == 0)
        return;
    if (E.loop_on && !E.ping && E.loop_b > E.loop_a && E.loop_b > 0 && prev < b && E.pos >= b) {
        E.pos = llround(E.loop_a * RATE);
        reschedule();
    } else if (E.pos >= E.duration) {
        E.pos = E.duration;
        if (E.ping) {
            transport_stop();
            return;
        }
        if (E.recording)
            E.at_eof = 1;   /* the recording goes on with silence */
        else
            transport_stop();
        ev->eof = 1;
        ev->eof_gen = E.gen;
        ev->eof_ms = (int)((int64_t)E.duration * 1000 / RATE);
    }
}

static int gen_is(unsigned gen)
{
    int same;

    pthread_mutex_lock(&E.lock);
    same = E.gen == gen;
    pthread_mutex_unlock(&E.lock);
    return same;
}

/* Deliver a block's callbacks on the output thread; starts and ends only if no stop came since. */
static void dispatch(const events *ev)
{
    JNIEnv *env;

    if (!(ev->start_play || ev->start_rec || ev->eof || ev->error || ev->stop_rec) || !E.obj)
        return;
    env = jni_thread_env();
    if (!env)
        return;
    if (ev->start_play && gen_is(ev->start_gen)) {
        (*env)->CallVoidMethod(env, E.obj, E.on_start_play, 0);
        jni_clear(env);
    }
    if (ev->start_rec && gen_is(ev->start_gen)) {
        (*env)->CallVoidMethod(env, E.obj, E.on_start_rec, (jlong)ev->start_count);
        jni_clear(env);
    }
    if (ev->eof && gen_is(ev->eof_gen)) {
        (*env)->CallVoidMethod(env, E.obj, E.on_stop_music, ev->eof_ms);
        jni_clear(env);
    }
    if (ev->error) {
        (*env)->CallVoidMethod(env, E.obj, E.on_error, ev->error_code);
        jni_clear(env);
    }
    if (ev->stop_rec) {
        (*env)->CallVoidMethod(env, E.obj, E.on_stop_rec, (jlong)ev->stop_count);
        jni_clear(env);
    }
}

/* Render one block of the output (music, clicks) and write the recording. */
void player_render(int16_t *out, int frames)
{
    events ev;
    int16_t rec[OUT_BLOCK * 2];
    int nrec = 0, i, t;
    FILE *done_fp = NULL;
    uint32_t done_bytes = 0;

    memset(&ev, 0, sizeof ev);
    if (frames > OUT_BLOCK)
        frames = OUT_BLOCK;
    pthread_mutex_lock(&E.lock);
    for (i = 0; i < frames; i++) {
        float ml = 0, mr = 0, cl = 0, cr = 0;

        if (E.state == ST_PRECOUNT) {
            if (E.pc_t >= E.pc_len) {
                E.state = ST_PLAY;
            } else {
                if (E.pc_t % E.pc_step == 0)
                    start_voice(E.pc_t == 0 ? &E.accent : &E.click);
                E.pc_t++;
            }
        }
        if (E.state == ST_PLAY) {
            if (E.notify_start) {
                E.notify_start = 0;
                if (E.ping) {
                    E.accum = 0;    /* the latency check counts from the first ping frame */
                } else {
                    ev.start_play = 1;
                    ev.start_gen = E.gen;
                    if (E.recording) {
                        E.rec_started = 1;
                        ev.start_rec = 1;
                        ev.start_count = E.accum;
                    }
                }
            }
            for (t = 0; t < E.ntrack; t++) {
                float l, r;
                track_frame(&E.track[t], E.pos, &l, &r);
                ml += l * E.track_vol[t];
                mr += r * E.track_vol[t];
            }
            if (E.next_click >= 0 && E.pos >= E.next_click) {
                if (E.click_on && !E.ping)
                    start_voice(E.next_accent ? &E.accent : &E.click);
                E.next_click = click_from(floor(E.next_click) + 1, &E.next_accent);
            }
            /* the backing track goes to the file without master volume and clicks */
            if (E.rec_started && E.rec_fp) {
                rec[2 * nrec] = clamp16(ml);
                rec[2 * nrec + 1] = clamp16(mr);
                nrec++;
            }
            advance(&ev);
        }
        for (t = 0; t < MAX_VOICES; t++) {
            voice *v = &E.voices[t];
            if (!v->snd)
                continue;
            cl += v->snd->pcm[2 * v->at];
            cr += v->snd->pcm[2 * v->at + 1];
            if (++v->at >= v->snd->frames)
                v->snd = NULL;
        }
        out[2 * i] = clamp16(ml * E.master_vol + cl * E.click_vol);
        out[2 * i + 1] = clamp16(mr * E.master_vol + cr * E.click_vol);
        E.accum++;
    }
    /* 16-bit samples are written as they are: x86 and Arm hosts are little-endian */
    if (nrec > 0 && E.rec_fp) {
        if (fwrite(rec, 4, nrec, E.rec_fp) == (size_t)nrec) {
            E.rec_bytes += nrec * 4;
        } else {
            ev.error = 1;
            ev.error_code = 2;
            ev.stop_rec = 1;
            ev.stop_count = E.accum;
            done_fp = rec_take(&done_bytes);
            transport_stop();
        }
    }
    pthread_mutex_unlock(&E.lock);
    rec_finish(done_fp, done_bytes);
    dispatch(&ev);
}

static void ensure_output(void)
{
    out_start(player_render, jni_thread_done);
}

JNIEXPORT void JNICALL MPR(nativeInitSetup)(JNIEnv *env, jobject thiz)
{
    if (!E.obj) {
        jclass cls = (*env)->GetObjectClass(env, thiz);
        E.on_stop_music = (*env)->GetMethodID(env, cls, "onStopMusicPlaying", "(I)V");
        E.on_start_play = (*env)->GetMethodID(env, cls, "onStartPlayingForNative", "(I)V");
        E.on_start_rec = (*env)->GetMethodID(env, cls, "onStartRecordingForNative", "(J)V");
        E.on_stop_rec = (*env)->GetMethodID(env, cls, "onStopRecordingForNative", "(J)V");
        E.on_error = (*env)->GetMethodID(env, cls, "onRequestDisplayErrorMessageForNative", "(I)V");
        if (!E.on_stop_music || !E.on_start_play || !E.on_start_rec || !E.on_stop_rec || !E.on_error)
            return;
        E.obj = (*env)->NewGlobalRef(env, thiz);
    }
    pthread_mutex_lock(&E.lock);
    if (!E.click.pcm)
        synth_click(&E.click, 1000);
    if (!E.accent.pcm)
        synth_click(&E.accent, 1500);
    pthread_mutex_unlock(&E.lock);
}

JNIEXPORT void JNICALL MPR(nativeStart)(JNIEnv *env, jobject thiz)
{
    ensure_output();
}

JNIEXPORT void JNICALL MPR(nativeStop)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&E.lock);
    transport_stop();
    pthread_mutex_unlock(&E.lock);
    out_stop();
}

JNIEXPORT jint JNICALL MPR(nativePrepareForPlaying)(JNIEnv *env, jobject thiz, jobjectArray paths)
{
    sound fresh[MAX_TRACKS], old[MAX_TRACKS];
    int n, i, nold, code = MPR_OK;

    if (!paths)
        return MPR_INVALID_VALUE;
    n = (*env)->GetArrayLength(env, paths);
    if (n < 1 || n > MAX_TRACKS)
        return MPR_INVALID_VALUE;
    memset(fresh, 0, sizeof fresh);
    for (i = 0; i < n && code == MPR_OK; i++) {
        jstring js = (*env)->GetObjectArrayElement(env, paths, i);
        const char *p = js ? (*env)->GetStringUTFChars(env, js, NULL) : NULL;
        if (!p || !*p)
            code = MPR_INVALID_VALUE;
        else
            code = wav_load(p, &fresh[i].pcm, &fresh[i].frames);
        if (p)
            (*env)->ReleaseStringUTFChars(env, js, p);
        if (js)
            (*env)->DeleteLocalRef(env, js);
    }
    if (code != MPR_OK) {
        for (i = 0; i < n; i++)
            free(fresh[i].pcm);
        return code;
    }
    pthread_mutex_lock(&E.lock);
    transport_stop();
    memcpy(old, E.track, sizeof old);
    nold = E.ntrack;
    memcpy(E.track, fresh, sizeof fresh);
    E.ntrack = n;
    E.duration = 0;
    for (i = 0; i < MAX_TRACKS; i++) {
        E.track_vol[i] = 1;
        if (i < n && E.track[i].frames > E.duration)
            E.duration = E.track[i].frames;
    }
    seek_frames(0);
    pthread_mutex_unlock(&E.lock);
    for (i = 0; i < nold; i++)
        free(old[i].pcm);
    return MPR_OK;
}

JNIEXPORT void JNICALL MPR(nativePrepareForNoBackingSong)(JNIEnv *env, jobject thiz)
{
    sound old[MAX_TRACKS];
    int i, nold;

    pthread_mutex_lock(&E.lock);
    transport_stop();
    memcpy(old, E.track, sizeof old);
    nold = E.ntrack;
    memset(E.track, 0, sizeof E.track);
    E.ntrack = 0;
    E.duration = 0;
    seek_frames(0);
    pthread_mutex_unlock(&E.lock);
    for (i = 0; i < nold; i++)
        free(old[i].pcm);
}

JNIEXPORT void JNICALL MPR(nativeStartPlaying)(JNIEnv *env, jobject thiz)
{
    ensure_output();
    pthread_mutex_lock(&E.lock);
    E.ping = 0;
    transport_start(0);
    pthread_mutex_unlock(&E.lock);
}

JNIEXPORT void JNICALL MPR(nativeStartPlayingWithPrecount)(JNIEnv *env, jobject thiz)
{
    ensure_output();
    pthread_mutex_lock(&E.lock);
    E.ping = 0;
    transport_start(1);
    pthread_mutex_unlock(&E.lock);
}

JNIEXPORT void JNICALL MPR(nativeStopPlaying)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&E.lock);
    transport_stop();
    pthread_mutex_unlock(&E.lock);
}

JNIEXPORT void JNICALL MPR(nativeStartRecordingWithMusicFilePath)(JNIEnv *env, jobject thiz, jstring path,
                                                                  jboolean precount, jboolean backing)
{
    FILE *fp = NULL, *old;
    uint32_t old_bytes;

    if (backing) {
        const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
        int err = -1;
        if (!p || !*p) {
            err = 0;
        } else {
            fp = fopen(p, "wb");
            if (!fp || wav_write_header(fp, 0) != 0)
                err = 1;
        }
        if (p)
            (*env)->ReleaseStringUTFChars(env, path, p);
        if (err >= 0) {
            if (fp)
                fclose(fp);
            if (E.on_error)
                (*env)->CallVoidMethod(env, thiz, E.on_error, err);
            return;
        }
    }
    ensure_output();
    pthread_mutex_lock(&E.lock);
    old = rec_take(&old_bytes);
    E.rec_fp = fp;
    E.recording = 1;
    E.ping = 0;
    transport_start(precount);
    pthread_mutex_unlock(&E.lock);
    rec_finish(old, old_bytes);
}

JNIEXPORT void JNICALL MPR(nativeStopRecording)(JNIEnv *env, jobject thiz)
{
    FILE *fp;
    uint32_t bytes;

    pthread_mutex_lock(&E.lock);
    transport_stop();
    fp = rec_take(&bytes);
    pthread_mutex_unlock(&E.lock);
    rec_finish(fp, bytes);
}

JNIEXPORT void JNICALL MPR(suspendForPing)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&E.lock);
    transport_stop();
    pthread_mutex_unlock(&E.lock);
}

/* Nothing to undo: suspendForPing only stopped the transport. */
JNIEXPORT void JNICALL MPR(resumeFromPing)(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL MPR(nativeStartPlayPing)(JNIEnv *env, jobject thiz)
{
    ensure_output();
    pthread_mutex_lock(&E.lock);
    seek_frames(0);
    transport_start(0);
    E.ping = 1;
    pthread_mutex_unlock(&E.lock);
}

JNIEXPORT jlong JNICALL MPR(nativeGetAccumCount)(JNIEnv *env, jobject thiz)
{
    int64_t v;

    pthread_mutex_lock(&E.lock);
    v = E.accum;
    pthread_mutex_unlock(&E.lock);
    return v;
}

JNIEXPORT void JNICALL MPR(nativeSetPlayVolume)(JNIEnv *env, jobject thiz, jfloat vol)
{
    pthread_mutex_lock(&E.lock);
    E.master_vol = vol;
    pthread_mutex_unlock(&E.lock);
}

JNIEXPORT void JNICALL MPR(nativeSetPlayVolumeCh)(JNIEnv *env, jobject thiz, jfloat vol, jint ch)
{
    if (ch < 0 || ch >= MAX_TRACKS)
        return;
    pthread_mutex_lock(&E.lock);
    E.track_vol[ch] = vol;
    pthread_mutex_unlock(&E.lock);
}

JNIEXPORT void JNICALL MPR(nativeSetPlayTimeSec)(JNIEnv *env, jobject thiz, jdouble sec)
{
    pthread_mutex_lock(&E.lock);
    seek_frames(llround(sec * RATE));
    pthread_mutex_unlock(&E.lock);
}

JNIEXPORT void JNICALL MPR(nativeSetPlayPosition)(JNIEnv *env, jobject thiz, jint ms)
{
    pthread_mutex_lock(&E.lock);
    seek_frames(llround(ms * (double)RATE / 1000));
    pthread_mutex_unlock(&E.lock);
}

JNIEXPORT jdouble JNICALL MPR(nativeGetPlayTimeSec)(JNIEnv *env, jobject thiz)
{
    double sec;

    pthread_mutex_lock(&E.lock);
    sec = E.pos / RATE;
    pthread_mutex_unlock(&E.lock);
    return sec;
}

JNIEXPORT jboolean JNICALL MPR(getLoopPlay)(JNIEnv *env, jobject thiz)
{
    return E.loop_on ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL MPR(setEnableLoopPlay)(JNIEnv *env, jobject thiz, jboolean enable)
{
    pthread_mutex_lock(&E.lock);
    E.loop_on = enable != 0;
    pthread_mutex_unlock(&E.lock);
}

JNIEXPORT void JNICALL MPR(nativeSetLoopStartPosSec)(JNIEnv *env, jobject thiz, jfloat sec)
{
    pthread_mutex_lock(&E.lock);
    E.loop_a = sec;
    pthread_mutex_unlock(&E.lock);
}

JNIEXPORT void JNICALL MPR(nativeSetLoopEndPosSec)(JNIEnv *env, jobject thiz, jfloat sec)
{
    pthread_mutex_lock(&E.lock);
    E.loop_b = sec;
    pthread_mutex_unlock(&E.lock);
}

JNIEXPORT void JNICALL MPR(setSpeedRate)(JNIEnv *env, jobject thiz, jfloat rate)
{
    if (rate <= 0)
        return;
    pthread_mutex_lock(&E.lock);
    E.rate = rate;
    pthread_mutex_unlock(&E.lock);
}

JNIEXPORT void JNICALL MPR(setTempo)(JNIEnv *env, jobject thiz, jfloat tempo)
{
    if (tempo <= 0)
        return;
    pthread_mutex_lock(&E.lock);
    E.tempo = tempo;
    reschedule();
    pthread_mutex_unlock(&E.lock);
}

JNIEXPORT void JNICALL MPR(setShiftClick)(JNIEnv *env, jobject thiz, jboolean shift)
{
    pthread_mutex_lock(&E.lock);
    E.shift = shift != 0;
    reschedule();
    pthread_mutex_unlock(&E.lock);
}

JNIEXPORT void JNICALL MPR(setPrecountSum)(JNIEnv *env, jobject thiz, jint num)
{
    pthread_mutex_lock(&E.lock);
    E.precount_sum = num > 0 ? num : 0;
    pthread_mutex_unlock(&E.lock);
}

JNIEXPORT void JNICALL MPR(setEnableClick)(JNIEnv *env, jobject thiz, jboolean enable)
{
    pthread_mutex_lock(&E.lock);
    E.click_on = enable != 0;
    pthread_mutex_unlock(&E.lock);
}

static int beat_cmp(const void *a, const void *b)
{
    long x = ((const beat *)a)->pos, y = ((const beat *)b)->pos;

    return (x > y) - (x < y);
}

/* Beat positions in song frames become the click times; the engine knows the song length itself. */
JNIEXPORT void JNICALL MPR(nativeSetBeatInfoArray)(JNIEnv *env, jobject thiz, jobjectArray infos,
                                                   jlong len, jlong duration)
{
    jfieldID fpos = NULL, facc = NULL;
    long n = 0, i, k = 0;
    beat *fresh, *old;

    if (infos) {
        n = (*env)->GetArrayLength(env, infos);
        if (len < n)
            n = len > 0 ? (long)len : 0;
    }
    fresh = malloc((n > 0 ? n : 1) * sizeof *fresh);
    if (!fresh)
        return;
    for (i = 0; i < n; i++) {
        jobject o = (*env)->GetObjectArrayElement(env, infos, i);
        if (!o)
            continue;
        if (!fpos) {
            jclass cls = (*env)->GetObjectClass(env, o);
            fpos = (*env)->GetFieldID(env, cls, "pos", "J");
            facc = fpos ? (*env)->GetFieldID(env, cls, "accent", "Z") : NULL;
            (*env)->DeleteLocalRef(env, cls);
            if (!fpos || !facc) {
                free(fresh);
                return;
            }
        }
        fresh[k].pos = (long)(*env)->GetLongField(env, o, fpos);
        fresh[k].accent = (*env)->GetBooleanField(env, o, facc) != 0;
        k++;
        (*env)->DeleteLocalRef(env, o);
    }
    qsort(fresh, k, sizeof *fresh, beat_cmp);
    pthread_mutex_lock(&E.lock);
    old = E.beats;
    E.beats = fresh;
    E.nbeats = k;
    reschedule();
    pthread_mutex_unlock(&E.lock);
    free(old);
}

JNIEXPORT void JNICALL CLICK(native_1prepareClickSound)(JNIEnv *env, jobject thiz, jstring click, jstring accent)
{
    sound c, a, old_c, old_a;

    load_click(env, click, &c, 1000);
    load_click(env, accent, &a, 1500);
    pthread_mutex_lock(&E.lock);
    memset(E.voices, 0, sizeof E.voices);
    old_c = E.click;
    old_a = E.accent;
    E.click = c;
    E.accent = a;
    pthread_mutex_unlock(&E.lock);
    free(old_c.pcm);
    free(old_a.pcm);
}

JNIEXPORT void JNICALL CLICK(native_1setVolume)(JNIEnv *env, jobject thiz, jfloat vol)
{
    pthread_mutex_lock(&E.lock);
    E.click_vol = vol;
    pthread_mutex_unlock(&E.lock);
}

/* Song frame of the first beat, 0 without beats. */
JNIEXPORT jlong JNICALL CLICK(native_1getMeasureStart)(JNIEnv *env, jobject thiz)
{
    jlong v;

    pthread_mutex_lock(&E.lock);
    v = E.nbeats > 0 ? E.beats[0].pos : 0;
    pthread_mutex_unlock(&E.lock);
    return v;
}
