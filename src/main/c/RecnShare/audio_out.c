/* Stands in for the phone's audio output device: a thread renders the mix in blocks at real-time pace; a block plays
   one block after it is rendered. The phone routes it to an attached USB audio device: each block goes to the
   stand-in instrument (usb_instrument_play of libusb_instrument.so, the library that libusbaudiomidilib links too),
   which keeps it while it is attached; otherwise it is discarded. */
#define _POSIX_C_SOURCE 200809L /* clock_nanosleep */
#include <pthread.h>
#include <time.h>
#include "recnshare.h"
#include "usb_instrument.h"

static pthread_mutex_t out_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_t out_thread;
static int out_running;
static unsigned out_gen;
static out_render_fn out_render;
static out_done_fn out_done;

static int out_live(unsigned gen)
{
    int live;

    pthread_mutex_lock(&out_lock);
    live = out_running && out_gen == gen;
    pthread_mutex_unlock(&out_lock);
    return live;
}

static void *out_main(void *arg)
{
    unsigned gen = (unsigned)(uintptr_t)arg;
    int16_t buf[OUT_BLOCK * 2];
    struct timespec t0, now, next;
    int64_t blocks = 0, ns;

    clock_gettime(CLOCK_MONOTONIC, &t0);
    while (out_live(gen)) {
        out_render(buf, OUT_BLOCK);
        usb_instrument_play(buf, OUT_BLOCK, usb_instrument_frames(&t0) + (blocks + 1) * OUT_BLOCK);
        blocks++;
        /* absolute deadline of the next block */
        ns = blocks * OUT_BLOCK * 1000000000LL / RATE;
        next.tv_sec = t0.tv_sec + (time_t)((t0.tv_nsec + ns) / 1000000000LL);
        next.tv_nsec = (long)((t0.tv_nsec + ns) % 1000000000LL);
        clock_gettime(CLOCK_MONOTONIC, &now);
        if ((now.tv_sec - next.tv_sec) * 1000000000LL + (now.tv_nsec - next.tv_nsec) > 200000000LL) {
            /* far behind (machine was stalled): restart the pace from now */
            t0 = now;
            blocks = 0;
            continue;
        }
        clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next, NULL);
    }
    if (out_done)
        out_done();
    return NULL;
}

/* Start the output thread if it is not running. */
void out_start(out_render_fn render, out_done_fn done)
{
    pthread_mutex_lock(&out_lock);
    if (!out_running) {
        out_render = render;
        out_done = done;
        out_gen++;
        if (pthread_create(&out_thread, NULL, out_main, (void *)(uintptr_t)out_gen) == 0)
            out_running = 1;
    }
    pthread_mutex_unlock(&out_lock);
}

/* Stop the output thread; from the thread itself it just ends after the block. */
void out_stop(void)
{
    pthread_t t;
    int was;

    pthread_mutex_lock(&out_lock);
    was = out_running;
    t = out_thread;
    out_running = 0;
    pthread_mutex_unlock(&out_lock);
    if (!was)
        return;
    if (pthread_equal(t, pthread_self()))
        pthread_detach(t);
    else
        pthread_join(t, NULL);
}
