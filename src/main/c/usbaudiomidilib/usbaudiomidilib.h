/* Internal functions of libusbaudiomidilib shared between its files and tests. */
#ifndef USBAUDIOMIDILIB_H
#define USBAUDIOMIDILIB_H

#include <stdint.h>

#pragma GCC visibility push(hidden)

/* Reads the attached instrument's audio input (44100 Hz stereo 16-bit LE), paced at real
   time. Returns bytes read (whole frames); 0, after the block's time, when input is not started. */
int usb_audio_input_read(uint8_t *buf, int len);

#pragma GCC visibility pop

#endif
