/* USB-MIDI event packet packing and unpacking (USB MIDI 1.0 code index numbers). */
#include "usbmidi_packet.h"

#include <string.h>

/* MIDI bytes carried by each code index number (0 = reserved, ignored). */
static const int cin_len[16] = { 0, 0, 2, 3, 3, 1, 2, 3, 3, 3, 3, 3, 2, 2, 3, 1 };

/* Length of a short message from its status byte. */
static int short_len(uint8_t s)
{
	if (s < 0xF0) return ((s & 0xE0) == 0xC0) ? 2 : 3;	/* program change, channel pressure: 2 */
	if (s == 0xF1 || s == 0xF3) return 2;
	if (s == 0xF2) return 3;
	return 1;
}

/* Code index number of a short message. */
static uint8_t short_cin(uint8_t s, int n)
{
	if (s < 0xF0) return s >> 4;		/* channel voice: CIN = status high nibble */
	if (s >= 0xF8) return 0xF;		/* real time: single byte */
	return (n == 1) ? 0x5 : (n == 2) ? 0x2 : 0x3;	/* system common */
}

static void put(uint8_t *out, uint8_t cin, const uint8_t *d, int n)
{
	out[0] = cin;	/* cable 0 */
	out[1] = out[2] = out[3] = 0;
	memcpy(out + 1, d, n);
}

int usbmidi_pack(const uint8_t *msg, int len, uint8_t *out, int outmax)
{
	int i = 0, o = 0;

	while (i < len && o + 4 <= outmax) {
		uint8_t s = msg[i];
		if (s == 0xF0) {
			/* SysEx: CIN 4 for 3-byte chunks, 5/6/7 for the final 1/2/3 bytes up to F7 */
			int end = i;
			while (end < len && msg[end] != 0xF7) end++;
			int terminated = end < len;
			int stop = terminated ? end + 1 : len;
			while (i < stop && o + 4 <= outmax) {
				int n = stop - i;
				uint8_t cin = 0x4;
				if (n > 3) n = 3;
				else if (terminated) cin = 0x4 + n;
				put(out + o, cin, msg + i, n);
				i += n;
				o += 4;
			}
		} else if (s & 0x80) {
			int n = short_len(s);
			if (n > len - i) n = len - i;
			put(out + o, short_cin(s, short_len(s)), msg + i, n);
			i += n;
			o += 4;
		} else {
			i++;	/* stray data byte (no running status): skip */
		}
	}
	return o;
}

void usbmidi_parser_reset(struct usbmidi_parser *p)
{
	p->len = 0;
	p->overflow = 0;
}

static void sysex_add(struct usbmidi_parser *p, const uint8_t *d, int n)
{
	if (p->len + n > USBMIDI_SYSEX_MAX) {
		p->overflow = 1;
		return;
	}
	memcpy(p->sysex + p->len, d, n);
	p->len += n;
}

void usbmidi_unpack(struct usbmidi_parser *p, const uint8_t *pkt, int len,
		usbmidi_emit_fn emit, void *ctx)
{
	for (int i = 0; i + 4 <= len; i += 4) {
		uint8_t cin = pkt[i] & 0x0F;
		const uint8_t *d = pkt + i + 1;
		int n = cin_len[cin];

		if (n == 0) continue;
		if (cin == 0x4) {
			sysex_add(p, d, 3);	/* SysEx start or continue */
		} else if ((cin >= 0x5 && cin <= 0x7) && (p->len > 0 || d[0] == 0xF0)) {
			/* SysEx end with 1..3 bytes: deliver the whole message */
			sysex_add(p, d, n);
			if (!p->overflow && p->sysex[0] == 0xF0)
				emit(p->sysex, p->len, ctx);
			usbmidi_parser_reset(p);
		} else {
			emit(d, n, ctx);	/* channel, system common or real-time message */
		}
	}
}
