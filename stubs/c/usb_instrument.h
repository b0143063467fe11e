/* Stands in for the USB instrument (a device): what the native code would reach through the USB endpoints.
   Built as its own library, libusb_instrument.so, which libusbaudiomidilib (its USB side) and libRecnShare
   (the phone's audio output, audio_out.c) both link: one device for the two, whose output reaches it. */
#ifndef USB_INSTRUMENT_H
#define USB_INSTRUMENT_H

#include <stdint.h>
#include <time.h>

/* Audio times are frames at 44100 Hz on CLOCK_MONOTONIC, shared by the phone's output and input. */
static inline int64_t usb_instrument_frames(const struct timespec *t)
{
	return (int64_t)t->tv_sec * 44100 + (int64_t)t->tv_nsec * 441 / 10000000;
}

/* A new connection: drops pending replies and partial input; loop-back is off. */
void usb_instrument_reset(void);

/* The instrument is unplugged: it hears the phone no more. */
void usb_instrument_detach(void);

/* Bulk OUT: the host writes USB-MIDI event packets (4 bytes each). */
void usb_instrument_bulk_out(const uint8_t *buf, int len);

/* Bulk IN: copies up to maxlen bytes of reply packets, waiting up to timeout_ms.
   Returns the byte count (a multiple of 4), 0 on timeout. */
int usb_instrument_bulk_in(uint8_t *buf, int maxlen, int timeout_ms);

/* Isochronous IN: the instrument's audio from frame time at, 44100 Hz stereo 16-bit little endian.
   Fills whole frames of len bytes and returns the byte count. */
int usb_instrument_iso_in(uint8_t *buf, int len, int64_t at);

/* The phone's audio output, stereo frames played from frame time at on; kept only while attached. */
void usb_instrument_play(const int16_t *frames, int n, int64_t at);

#endif
