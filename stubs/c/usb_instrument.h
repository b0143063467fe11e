/* Stands in for the USB instrument (a device): what the native code would reach through the USB endpoints. */
#ifndef USB_INSTRUMENT_H
#define USB_INSTRUMENT_H

#include <stdint.h>

#pragma GCC visibility push(hidden)

/* A new connection: drops pending replies and partial input. */
void usb_instrument_reset(void);

/* Bulk OUT: the host writes USB-MIDI event packets (4 bytes each). */
void usb_instrument_bulk_out(const uint8_t *buf, int len);

/* Bulk IN: copies up to maxlen bytes of reply packets, waiting up to timeout_ms.
   Returns the byte count (a multiple of 4), 0 on timeout. */
int usb_instrument_bulk_in(uint8_t *buf, int maxlen, int timeout_ms);

/* Isochronous IN: the instrument's audio, 44100 Hz stereo 16-bit little endian.
   Fills whole frames of len bytes and returns the byte count. */
int usb_instrument_iso_in(uint8_t *buf, int len);

#pragma GCC visibility pop

#endif
