/* Tempo, beat and measure analysis and waveform data: natives of AnalyzeAudio_Wrapper. */
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include "recnshare.h"

#define AAW(name) Java_jp_co_dalratix_emi_rec_1n_1share_business_audio_AnalyzeAudio_1Wrapper_##name

#define HOP 256             /* frames per onset envelope step */
#define MIN_BPM 60.0
#define MAX_BPM 200.0
#define BEATS_PER_MEASURE 4

/* Codes of AnalyzeAudioError. */
enum { AE_SUCCESS = 0, AE_DURING = 1, AE_FAIL = 2, AE_CANCEL = 4, AE_FILE = 6, AE_OTHER = 8 };

typedef struct {
    pthread_mutex_t lock;
    int16_t *pcm;
    long frames;
    double start_frac, len_frac;
    tempo_result res;
    /* worker */
    pthread_t thread;
    int has_thread, running, cancel;
    int type;
    double job_start, job_len;
} analyzer;

static jobject g_obj;
static jmethodID g_progress, g_complete;

/* Onset strength around envelope position t (in hops). */
static double strength(const float *o, long n, double t)
{
    long m = lround(t), i;
    double s = 0;

    for (i = m - 1; i <= m + 1; i++)
        if (i >= 0 && i < n && o[i] > s)
            s = o[i];
    return s;
}

/* Autocorrelation of the envelope, weighted towards 120 BPM (0.6 octave), as the period in hops. */
static double find_period(const float *o, long n, double fe)
{
    static const double g[5] = { 0.1, 0.2, 0.4, 0.2, 0.1 };
    long lo = (long)floor(60 * fe / MAX_BPM), hi = (long)ceil(60 * fe / MIN_BPM), lag, i, j, best = -1;
    double mean = 0, *score = calloc(hi + 2, sizeof(double)), *sm = malloc(n * sizeof(double)), d = 0;

    if (!score || !sm) {
        free(score);
        free(sm);
        return -1;
    }
    /* smoothed, mean-removed envelope: peaks between two lags still correlate */
    for (i = 0; i < n; i++) {
        sm[i] = 0;
        for (j = -2; j <= 2; j++)
            if (i + j >= 0 && i + j < n)
                sm[i] += g[j + 2] * o[i + j];
        mean += sm[i];
    }
    mean /= n;
    for (i = 0; i < n; i++)
        sm[i] -= mean;
    for (lag = lo - 1; lag <= hi + 1 && lag < n; lag++) {
        double s = 0, w = log2(60 * fe / lag / 120);
        for (i = 0; i + lag < n; i++)
            s += sm[i] * sm[i + lag];
        score[lag] = s / (n - lag) * exp(-0.5 * w * w / (0.6 * 0.6));
    }
    free(sm);
    for (lag = lo; lag <= hi && lag + 1 < n; lag++)
        if (best < 0 || score[lag] > score[best])
            best = lag;
    if (best < 0 || score[best] <= 0) {
        free(score);
        return -1;
    }
    /* parabolic peak */
    if (score[best - 1] - 2 * score[best] + score[best + 1] < 0)
        d = 0.5 * (score[best - 1] - score[best + 1])
            / (score[best - 1] - 2 * score[best] + score[best + 1]);
    free(score);
    return best + d;
}

/* Phase (in hops) of the beat comb with the most onset strength. */
static double find_phase(const float *o, long n, double period)
{
    double ph, t, best = 0, best_s = -1;

    for (ph = 0; ph < period; ph += 1) {
        double s = 0;
        for (t = ph; t < n - 0.5; t += period)
            s += o[lround(t)];
        if (s > best_s) {
            best_s = s;
            best = ph;
        }
    }
    return best;
}

/* Fit period and phase to the onset peaks near the grid (weighted least squares). */
static void refine(const float *o, long n, double *period, double *phase)
{
    double sw = 0, sk = 0, sy = 0, skk = 0, sky = 0, p, f, t;
    long k, cnt = 0;

    for (k = 0; (t = *phase + k * *period) < n; k++) {
        long lo = lround(t - 0.15 * *period), hi = lround(t + 0.15 * *period), i, m;
        double a, b, c, y;
        if (lo < 1)
            lo = 1;
        if (hi > n - 2)
            hi = n - 2;
        if (lo > hi)
            continue;
        for (m = lo, i = lo; i <= hi; i++)
            if (o[i] > o[m])
                m = i;
        if (o[m] <= 0)
            continue;
        a = o[m - 1];
        b = o[m];
        c = o[m + 1];
        y = m + (a - 2 * b + c < 0 ? 0.5 * (a - c) / (a - 2 * b + c) : 0);
        sw += b;
        sk += b * k;
        sy += b * y;
        skk += b * k * k;
        sky += b * k * y;
        cnt++;
    }
    if (cnt < 8 || sw * skk - sk * sk <= 0)
        return;
    p = (sw * sky - sk * sy) / (sw * skk - sk * sk);
    f = (sy - p * sk) / sw;
    if (fabs(p / *period - 1) < 0.03) {
        *period = p;
        *phase = f;
    }
}

/* Onset-energy tempo and beat tracking over a fraction of the file; the beat grid covers the whole file. */
int analyze_tempo(const int16_t *pcm, long frames, double start_frac, double len_frac,
                  int type, progress_fn progress, void *ctx, tempo_result *res)
{
    double fe = (double)RATE / HOP, mean = 0, prev_l = 0, period, phase, first, step, best_s = -1;
    long start, len, n, i, k, nb, m, best_m = 0;
    float *o;

    memset(res, 0, sizeof *res);
    if (!pcm || frames <= 0)
        return AE_FILE;
    if (start_frac + len_frac > 1)
        len_frac = 1 - start_frac;
    start = (long)(start_frac * frames);
    len = (long)(len_frac * frames);
    if (len < 3 * RATE)
        return AE_FAIL;
    if (!progress(ctx, 0))
        return AE_CANCEL;

    /* onsets: rise of the compressed energy per hop; louder onsets weigh more */
    n = len / HOP;
    o = malloc(n * sizeof *o);
    if (!o)
        return AE_OTHER;
    for (k = 0; k < n; k++) {
        double e = 0;
        for (i = 0; i < HOP; i++) {
            const int16_t *p = pcm + 2 * (start + k * HOP + i);
            double x = (p[0] + p[1]) / 65536.0;
            e += x * x;
        }
        o[k] = (float)e;
        mean += e;
        if ((k + 1) % (n / 4 + 1) == 0 && !progress(ctx, 0.1f + 0.4f * (k + 1) / n)) {
            free(o);
            return AE_CANCEL;
        }
    }
    if (mean <= 0) {
        free(o);
        return AE_FAIL;
    }
    mean /= n;
    for (k = 0; k < n; k++) {
        double l = log(1 + 10 * o[k] / mean);
        o[k] = k > 0 && l > prev_l ? (float)(l - prev_l) : 0;
        prev_l = l;
    }

    period = find_period(o, n, fe);
    if (period <= 0) {
        free(o);
        return AE_FAIL;
    }
    if (!progress(ctx, 0.6f)) {
        free(o);
        return AE_CANCEL;
    }
    phase = find_phase(o, n, period);
    if (!progress(ctx, 0.7f)) {
        free(o);
        return AE_CANCEL;
    }
    refine(o, n, &period, &phase);
    if (!progress(ctx, 0.8f)) {
        free(o);
        return AE_CANCEL;
    }

    /* tempo type: half keeps the stronger of every other beat, double adds the midpoints */
    if (type < 0) {
        double s[2] = { 0, 0 };
        for (k = 0; phase + k * period < n; k++)
            s[k & 1] += strength(o, n, phase + k * period);
        if (s[1] > s[0])
            phase += period;
        period *= 2;
    } else if (type > 0) {
        period /= 2;
    }

    /* grid over the whole file; an onset at hop k starts near the middle of that hop */
    step = period * HOP;
    first = start + phase * HOP + HOP / 2.0;
    first -= floor(first / step) * step;
    nb = frames > first ? (long)ceil((frames - first) / step) : 0;
    res->beats = malloc((nb > 0 ? nb : 1) * sizeof(long));
    res->meas = malloc((nb / BEATS_PER_MEASURE + 1) * sizeof(long));
    if (!res->beats || !res->meas) {
        free(res->beats);
        free(res->meas);
        memset(res, 0, sizeof *res);
        free(o);
        return AE_OTHER;
    }
    for (k = 0; k < nb; k++)
        res->beats[k] = llround(first + k * step);
    res->nbeats = nb;

    /* measures start on the beat phase with the most onset strength in the range */
    for (m = 0; m < BEATS_PER_MEASURE; m++) {
        double s = 0;
        for (k = m; k < nb; k += BEATS_PER_MEASURE) {
            double t = (res->beats[k] - start - HOP / 2.0) / HOP;
            if (t >= 0 && t < n)
                s += strength(o, n, t);
        }
        if (s > best_s) {
            best_s = s;
            best_m = m;
        }
    }
    for (k = best_m; k < nb; k += BEATS_PER_MEASURE)
        res->meas[res->nmeas++] = res->beats[k];
    res->tempo = (float)(60.0 * RATE / step);
    free(o);

    if (!progress(ctx, 1.0f)) {
        free(res->beats);
        free(res->meas);
        memset(res, 0, sizeof *res);
        return AE_CANCEL;
    }
    return AE_SUCCESS;
}

static analyzer *handle_of(jlong h)
{
    return (analyzer *)(intptr_t)h;
}

static void clear_result(tempo_result *r)
{
    free(r->beats);
    free(r->meas);
    memset(r, 0, sizeof *r);
}

/* Progress to Java; false from Java or a cancel from here stops the analysis. */
static int worker_progress(void *ctx, float p)
{
    analyzer *a = ctx;
    JNIEnv *env = jni_thread_env();
    jboolean go = JNI_TRUE;
    int cancel;

    if (env && g_obj) {
        go = (*env)->CallBooleanMethod(env, g_obj, g_progress, p);
        if (jni_clear(env))
            go = JNI_TRUE;
    }
    pthread_mutex_lock(&a->lock);
    cancel = a->cancel;
    pthread_mutex_unlock(&a->lock);
    return go && !cancel;
}

static void *worker_main(void *arg)
{
    analyzer *a = arg;
    tempo_result res;
    JNIEnv *env;
    int code;

    code = analyze_tempo(a->pcm, a->frames, a->job_start, a->job_len, a->type, worker_progress, a, &res);
    pthread_mutex_lock(&a->lock);
    a->res = res;
    a->running = 0;
    pthread_mutex_unlock(&a->lock);
    env = jni_thread_env();
    if (env && g_obj) {
        (*env)->CallVoidMethod(env, g_obj, g_complete, code);
        jni_clear(env);
    }
    jni_thread_done();
    return NULL;
}

/* Wait for the worker of a handle, cancelling it if asked. */
static void worker_join(analyzer *a, int cancel)
{
    pthread_t t;
    int has;

    pthread_mutex_lock(&a->lock);
    has = a->has_thread;
    t = a->thread;
    a->has_thread = 0;
    if (cancel && a->running)
        a->cancel = 1;
    pthread_mutex_unlock(&a->lock);
    if (!has)
        return;
    if (pthread_equal(t, pthread_self()))
        pthread_detach(t);
    else
        pthread_join(t, NULL);
}

static jlong last_at_or_before(const long *v, long n, jlong sample)
{
    long lo = 0, hi = n;

    while (lo < hi) {
        long mid = (lo + hi) / 2;
        if (v[mid] <= sample)
            lo = mid + 1;
        else
            hi = mid;
    }
    return lo - 1;
}

/* Peak per pixel over frames [start, start + len), scaled to 0..255. */
static jshortArray pixel_data(JNIEnv *env, analyzer *a, jlong pixel, jlong start, jlong len)
{
    jshortArray arr;
    jshort *v;
    jlong i, f;

    if (pixel <= 0)
        return (*env)->NewShortArray(env, 0);
    v = calloc(pixel, sizeof *v);
    if (!v)
        return (*env)->NewShortArray(env, 0);
    pthread_mutex_lock(&a->lock);
    for (i = 0; i < pixel; i++) {
        jlong f0 = start + i * len / pixel, f1 = start + (i + 1) * len / pixel;
        int peak = 0;
        if (f1 <= f0)
            f1 = f0 + 1;
        if (f0 < 0)
            f0 = 0;
        if (f1 > a->frames)
            f1 = a->frames;
        for (f = f0; f < f1; f++) {
            int l = abs(a->pcm[2 * f]), r = abs(a->pcm[2 * f + 1]);
            if (l > peak)
                peak = l;
            if (r > peak)
                peak = r;
        }
        v[i] = (jshort)((peak * 255 + 16384) / 32768);
    }
    pthread_mutex_unlock(&a->lock);
    arr = (*env)->NewShortArray(env, (jsize)pixel);
    if (arr)
        (*env)->SetShortArrayRegion(env, arr, 0, (jsize)pixel, v);
    free(v);
    return arr;
}

static jlongArray long_array(JNIEnv *env, const long *v, long n)
{
    jlongArray arr = (*env)->NewLongArray(env, (jsize)n);
    jlong *tmp = malloc((n > 0 ? n : 1) * sizeof *tmp);
    long i;

    if (arr && tmp) {
        for (i = 0; i < n; i++)
            tmp[i] = v[i];
        (*env)->SetLongArrayRegion(env, arr, 0, (jsize)n, tmp);
    }
    free(tmp);
    return arr;
}

JNIEXPORT jlong JNICALL AAW(native_1init)(JNIEnv *env, jobject thiz)
{
    analyzer *a;

    if (!g_obj) {
        jclass cls = (*env)->GetObjectClass(env, thiz);
        g_progress = (*env)->GetMethodID(env, cls, "progressHandlerFromNative", "(F)Z");
        g_complete = (*env)->GetMethodID(env, cls, "analyzeCompletionFromNative", "(I)V");
        if (!g_progress || !g_complete)
            return 0;
        g_obj = (*env)->NewGlobalRef(env, thiz);
    }
    a = calloc(1, sizeof *a);
    if (!a)
        return 0;
    pthread_mutex_init(&a->lock, NULL);
    a->len_frac = 1;
    return (jlong)(intptr_t)a;
}

/* Debug hook of the Kotlin side; nothing to do. */
JNIEXPORT void JNICALL AAW(native_1test)(JNIEnv *env, jobject thiz, jlong h, jstring path)
{
}

JNIEXPORT jboolean JNICALL AAW(native_1updateAudioFilePath)(JNIEnv *env, jobject thiz, jlong h, jstring path)
{
    analyzer *a = handle_of(h);
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    int16_t *pcm = NULL, *old;
    long frames = 0;
    int ok = 0;

    worker_join(a, 1);
    if (p) {
        ok = wav_load(p, &pcm, &frames) == MPR_OK;
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    pthread_mutex_lock(&a->lock);
    old = a->pcm;
    a->pcm = ok ? pcm : NULL;
    a->frames = ok ? frames : 0;
    clear_result(&a->res);
    pthread_mutex_unlock(&a->lock);
    free(old);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* The config JSON defines no keys for this analyser; it is not read. */
JNIEXPORT void JNICALL AAW(native_1startAnalyzingBpm)(JNIEnv *env, jobject thiz, jlong h, jint type, jstring json)
{
    analyzer *a = handle_of(h);
    int busy, failed = 0;

    pthread_mutex_lock(&a->lock);
    busy = a->running;
    pthread_mutex_unlock(&a->lock);
    if (busy) {
        (*env)->CallVoidMethod(env, thiz, g_complete, AE_DURING);
        return;
    }
    worker_join(a, 0);
    pthread_mutex_lock(&a->lock);
    clear_result(&a->res);
    a->type = type;
    a->job_start = a->start_frac;
    a->job_len = a->len_frac;
    a->cancel = 0;
    a->running = 1;
    a->has_thread = 1;
    if (pthread_create(&a->thread, NULL, worker_main, a) != 0) {
        a->running = 0;
        a->has_thread = 0;
        failed = 1;
    }
    pthread_mutex_unlock(&a->lock);
    if (failed)
        (*env)->CallVoidMethod(env, thiz, g_complete, AE_OTHER);
}

JNIEXPORT jfloat JNICALL AAW(native_1getAnalyzedTempo)(JNIEnv *env, jobject thiz, jlong h)
{
    analyzer *a = handle_of(h);
    float t;

    pthread_mutex_lock(&a->lock);
    t = a->res.tempo;
    pthread_mutex_unlock(&a->lock);
    return t;
}

JNIEXPORT jlong JNICALL AAW(native_1getTotalSamples)(JNIEnv *env, jobject thiz, jlong h)
{
    analyzer *a = handle_of(h);
    long n;

    pthread_mutex_lock(&a->lock);
    n = a->frames;
    pthread_mutex_unlock(&a->lock);
    return n;
}

JNIEXPORT jshortArray JNICALL AAW(native_1getDisplayPixelData)(JNIEnv *env, jobject thiz, jlong h, jlong pixel)
{
    analyzer *a = handle_of(h);
    long n;

    pthread_mutex_lock(&a->lock);
    n = a->frames;
    pthread_mutex_unlock(&a->lock);
    return pixel_data(env, a, pixel, 0, n);
}

JNIEXPORT jshortArray JNICALL AAW(native_1getDisplayPixelDataInRange)(JNIEnv *env, jobject thiz, jlong h,
                                                                     jlong pixel, jlong start, jlong len)
{
    return pixel_data(env, handle_of(h), pixel, start, len);
}

JNIEXPORT jlongArray JNICALL AAW(native_1getAnalyzedBeatOutData)(JNIEnv *env, jobject thiz, jlong h)
{
    analyzer *a = handle_of(h);
    jlongArray arr;

    pthread_mutex_lock(&a->lock);
    arr = long_array(env, a->res.beats, a->res.nbeats);
    pthread_mutex_unlock(&a->lock);
    return arr;
}

JNIEXPORT jlongArray JNICALL AAW(native_1getAnalyzedMeasOutData)(JNIEnv *env, jobject thiz, jlong h)
{
    analyzer *a = handle_of(h);
    jlongArray arr;

    pthread_mutex_lock(&a->lock);
    arr = long_array(env, a->res.meas, a->res.nmeas);
    pthread_mutex_unlock(&a->lock);
    return arr;
}

JNIEXPORT jlong JNICALL AAW(native_1getMeasIndexAtSample)(JNIEnv *env, jobject thiz, jlong h, jlong sample)
{
    analyzer *a = handle_of(h);
    jlong i;

    pthread_mutex_lock(&a->lock);
    i = last_at_or_before(a->res.meas, a->res.nmeas, sample);
    pthread_mutex_unlock(&a->lock);
    return i;
}

JNIEXPORT jlong JNICALL AAW(native_1getBeatIndexAtSample)(JNIEnv *env, jobject thiz, jlong h, jlong sample)
{
    analyzer *a = handle_of(h);
    jlong i;

    pthread_mutex_lock(&a->lock);
    i = last_at_or_before(a->res.beats, a->res.nbeats, sample);
    pthread_mutex_unlock(&a->lock);
    return i;
}

JNIEXPORT jlong JNICALL AAW(native_1getSampleOfBeatAtIndex)(JNIEnv *env, jobject thiz, jlong h, jlong index)
{
    analyzer *a = handle_of(h);
    jlong v;

    pthread_mutex_lock(&a->lock);
    v = index >= 0 && index < a->res.nbeats ? a->res.beats[index] : -1;
    pthread_mutex_unlock(&a->lock);
    return v;
}

/* Fraction 0..1 of the file where the analysis starts. */
JNIEXPORT void JNICALL AAW(native_1SetStartToAnalyze)(JNIEnv *env, jobject thiz, jlong h, jdouble frac)
{
    analyzer *a = handle_of(h);

    pthread_mutex_lock(&a->lock);
    a->start_frac = frac < 0 ? 0 : frac > 1 ? 1 : frac;
    pthread_mutex_unlock(&a->lock);
}

/* Fraction 0..1 of the file to analyse. */
JNIEXPORT void JNICALL AAW(native_1SetLengthToAnalyze)(JNIEnv *env, jobject thiz, jlong h, jdouble frac)
{
    analyzer *a = handle_of(h);

    pthread_mutex_lock(&a->lock);
    a->len_frac = frac < 0 ? 0 : frac > 1 ? 1 : frac;
    pthread_mutex_unlock(&a->lock);
}
