/* Stands in for the USB instrument (a device): answers MIDI on its bulk endpoints. Its audio input plays a steady
   tone; in loop-back mode it carries back what the phone plays into it, 441 frames (10 ms) later, and is silent
   while the phone plays nothing. It is its own library, libusb_instrument.so, linked by libusbaudiomidilib and by
   libRecnShare, whose output stand-in (audio_out.c) hands it every block it renders. */
#include "usb_instrument.h"

#include <errno.h>
#include <math.h>
#include <pthread.h>
#include <string.h>
#include <time.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;

static uint8_t in_queue[1024];	/* reply packets waiting on bulk IN */
static int in_len;
static uint8_t rx[256];		/* SysEx being received on bulk OUT */
static int rx_len;
static int tone_pos;		/* frame within one tone period */
static int attached;		/* plugged in: the phone's output reaches the instrument */
static int loopback;		/* audio loop-back mode */

#define LOOP_DELAY 441		/* the device's own loop-back delay in frames: 10 ms */
#define LINE 16384		/* frames the delay line holds */
static int16_t line[LINE][2];	/* the phone's output by frame time */
static int64_t line_at[LINE];	/* frame time of each slot */

/* Identity reply: manufacturer 0x43, family 0x2080 (00 41), number 0x0355 (55 06), version 0. */
static const uint8_t identity_reply[] = {
	0xF0, 0x7E, 0x7F, 0x06, 0x02, 0x43, 0x00, 0x41, 0x55, 0x06, 0x00, 0x00, 0x00, 0x00, 0xF7
};
/* Audio loop-back parameter change; the next byte is 01 (on) or 00 (off), then F7. */
static const uint8_t loopback_head[] = { 0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x64, 0x66, 0x00, 0x00 };

/* Queues a SysEx as bulk IN packets (lock held). */
static void reply(const uint8_t *msg, int len)
{
	for (int i = 0; i < len && in_len + 4 <= (int)sizeof in_queue; i += 3) {
		int n = len - i > 3 ? 3 : len - i;
		uint8_t *p = in_queue + in_len;
		p[0] = (len - i > 3) ? 0x4 : 0x4 + n;
		p[1] = p[2] = p[3] = 0;
		memcpy(p + 1, msg + i, n);
		in_len += 4;
	}
	pthread_cond_broadcast(&cond);
}

/* A complete SysEx from the host (lock held). */
static void on_sysex(const uint8_t *m, int len)
{
	/* Identity request F0 7E <00|7F> 06 01 F7 */
	if (len == 6 && m[1] == 0x7E && (m[2] == 0x00 || m[2] == 0x7F)
			&& m[3] == 0x06 && m[4] == 0x01 && m[5] == 0xF7) {
		reply(identity_reply, sizeof identity_reply);
		return;
	}
	/* Loop-back on/off: acknowledged by echoing the message */
	if (len == 11 && memcmp(m, loopback_head, sizeof loopback_head) == 0
			&& (m[9] == 0x00 || m[9] == 0x01) && m[10] == 0xF7) {
		loopback = m[9];
		reply(m, len);
		return;
	}
	/* Anything else (the compatible request included) gets no answer. */
}

void usb_instrument_reset(void)
{
	pthread_mutex_lock(&lock);
	in_len = 0;
	rx_len = 0;
	attached = 1;
	loopback = 0;
	pthread_mutex_unlock(&lock);
}

void usb_instrument_detach(void)
{
	pthread_mutex_lock(&lock);
	attached = 0;
	loopback = 0;
	pthread_mutex_unlock(&lock);
}

void usb_instrument_play(const int16_t *frames, int n, int64_t at)
{
	pthread_mutex_lock(&lock);
	for (int i = 0; attached && i < n; i++) {
		int slot = (int)((at + i) % LINE);
		line[slot][0] = frames[2 * i];
		line[slot][1] = frames[2 * i + 1];
		line_at[slot] = at + i;
	}
	pthread_mutex_unlock(&lock);
}

void usb_instrument_bulk_out(const uint8_t *buf, int len)
{
	pthread_mutex_lock(&lock);
	for (int i = 0; i + 4 <= len; i += 4) {
		uint8_t cin = buf[i] & 0x0F;
		int n = (cin == 0x4) ? 3 : (cin >= 0x5 && cin <= 0x7) ? cin - 0x4 : 0;
		if (n == 0) continue;	/* the instrument only listens to SysEx */
		if (rx_len + n <= (int)sizeof rx) {
			memcpy(rx + rx_len, buf + i + 1, n);
			rx_len += n;
		}
		if (cin != 0x4) {	/* SysEx end */
			if (rx[0] == 0xF0) on_sysex(rx, rx_len);
			rx_len = 0;
		}
	}
	pthread_mutex_unlock(&lock);
}

int usb_instrument_bulk_in(uint8_t *buf, int maxlen, int timeout_ms)
{
	struct timespec ts;
	clock_gettime(CLOCK_REALTIME, &ts);
	ts.tv_sec += timeout_ms / 1000;
	ts.tv_nsec += (long)(timeout_ms % 1000) * 1000000L;
	if (ts.tv_nsec >= 1000000000L) {
		ts.tv_sec++;
		ts.tv_nsec -= 1000000000L;
	}

	pthread_mutex_lock(&lock);
	while (in_len == 0) {
		if (pthread_cond_timedwait(&cond, &lock, &ts) == ETIMEDOUT) break;
	}
	int n = in_len < maxlen ? in_len : maxlen;
	n -= n % 4;
	memcpy(buf, in_queue, n);
	memmove(in_queue, in_queue + n, in_len - n);
	in_len -= n;
	pthread_mutex_unlock(&lock);
	return n;
}

int usb_instrument_iso_in(uint8_t *buf, int len, int64_t at)
{
	int frames = len / 4;

	pthread_mutex_lock(&lock);
	for (int i = 0; i < frames; i++) {
		int16_t l, r;
		if (loopback) {
			/* what the phone played LOOP_DELAY frames ago, silence where it played nothing */
			int64_t t = at + i - LOOP_DELAY;
			int slot = (int)(t % LINE);
			l = line_at[slot] == t ? line[slot][0] : 0;
			r = line_at[slot] == t ? line[slot][1] : 0;
		} else {
			/* 441 Hz sine at about -12 dBFS: exactly 100 frames per period */
			l = r = (int16_t)lrint(8192.0 * sin(2.0 * M_PI * tone_pos / 100.0));
			tone_pos = (tone_pos + 1) % 100;
		}
		buf[4 * i] = (uint8_t)(l & 0xFF);
		buf[4 * i + 1] = (uint8_t)((uint16_t)l >> 8);
		buf[4 * i + 2] = (uint8_t)(r & 0xFF);
		buf[4 * i + 3] = (uint8_t)((uint16_t)r >> 8);
	}
	pthread_mutex_unlock(&lock);
	return frames * 4;
}
