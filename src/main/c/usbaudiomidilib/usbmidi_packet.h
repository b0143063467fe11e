/* USB-MIDI event packets (4 bytes: cable/CIN, then up to 3 MIDI bytes) to and from MIDI messages. */
#ifndef USBMIDI_PACKET_H
#define USBMIDI_PACKET_H

#include <stdint.h>

#pragma GCC visibility push(hidden)

#define USBMIDI_SYSEX_MAX 1024

/* Called once per complete received MIDI message. */
typedef void (*usbmidi_emit_fn)(const uint8_t *msg, int len, void *ctx);

/* Receive state: the SysEx being re-assembled. */
struct usbmidi_parser {
	uint8_t sysex[USBMIDI_SYSEX_MAX];
	int len;
	int overflow;
};

/* Packs MIDI messages (SysEx and short ones) into cable-0 packets; returns bytes written. */
int usbmidi_pack(const uint8_t *msg, int len, uint8_t *out, int outmax);

void usbmidi_parser_reset(struct usbmidi_parser *p);

/* Unpacks len bytes of packets; emits each complete message. */
void usbmidi_unpack(struct usbmidi_parser *p, const uint8_t *pkt, int len,
		usbmidi_emit_fn emit, void *ctx);

#pragma GCC visibility pop

#endif
