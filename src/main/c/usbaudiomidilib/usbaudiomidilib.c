/* JNI side of UsbUtil, UsbMidiIO and UsbAudioIO. On the host the USB endpoints are served by
   the stand-in instrument (stubs/c/usb_instrument.h, the library libusb_instrument.so that libRecnShare
   links too, so that the phone's audio output reaches the same device); the file descriptor is never used. */
#include <jni.h>
#include <pthread.h>
#include <stdatomic.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "usbaudiomidilib.h"
#include "usbmidi_packet.h"
#include "usb_instrument.h"

#define SAMPLE_RATE 44100

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

/* Attached device: interface numbers are -1 for an absent endpoint kind. */
static struct {
	int attached;
	int fd;
	int if_iso_in, ep_iso_in, mps_iso_in;
	int if_iso_out, ep_iso_out, mps_iso_out;
	int if_bulk_in, ep_bulk_in, mps_bulk_in;
	int if_bulk_out, ep_bulk_out, mps_bulk_out;
} g_usb;

/* MIDI receive callback (global ref taken on a Java thread) and reader thread. */
static jobject g_receiver;
static jmethodID g_on_receive;
static int g_receive_started;
static pthread_t g_reader;
static int g_reader_created;
static atomic_int g_reader_running;

/* Audio streams. */
static int g_input_started;
static int g_output_started;
static struct timespec g_input_t0;	/* clock of the input stream */
static long long g_input_frames;	/* frames read since start */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void)reserved;
	g_vm = vm;
	return JNI_VERSION_1_6;
}

static long long now_ns(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long)ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

/* ---- MIDI ---- */

/* Hands one received message to IMidiReceiving.onReceiveMidiMessage (reader thread). */
static void deliver(const uint8_t *msg, int len, void *ctx)
{
	JNIEnv *env = ctx;
	jobject receiver = NULL;
	jmethodID mid;

	pthread_mutex_lock(&g_lock);
	if (g_receive_started && g_receiver)
		receiver = (*env)->NewLocalRef(env, g_receiver);
	mid = g_on_receive;
	pthread_mutex_unlock(&g_lock);
	if (!receiver) return;

	jbyteArray data = (*env)->NewByteArray(env, len);
	if (data) {
		(*env)->SetByteArrayRegion(env, data, 0, len, (const jbyte *)msg);
		(*env)->CallVoidMethod(env, receiver, mid, data, (jlong)now_ns(), (jint)len);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	if (data) (*env)->DeleteLocalRef(env, data);
	(*env)->DeleteLocalRef(env, receiver);
}

/* Reads bulk IN and unpacks USB-MIDI packets until detach. */
static void *reader_main(void *arg)
{
	(void)arg;
	JNIEnv *env;
	struct usbmidi_parser parser;
	uint8_t buf[64];

	if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL) != JNI_OK)
		return NULL;
	usbmidi_parser_reset(&parser);
	while (atomic_load(&g_reader_running)) {
		int n = usb_instrument_bulk_in(buf, sizeof buf, 100);
		if (n > 0) usbmidi_unpack(&parser, buf, n, deliver, env);
	}
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

static void stop_reader(void)
{
	if (!g_reader_created) return;
	atomic_store(&g_reader_running, 0);
	pthread_join(g_reader, NULL);
	g_reader_created = 0;
}

/* ---- UsbUtil ---- */

static void detach(void)
{
	stop_reader();	/* outside g_lock: the reader takes it */
	pthread_mutex_lock(&g_lock);
	g_usb.attached = 0;
	g_input_started = 0;
	g_output_started = 0;
	pthread_mutex_unlock(&g_lock);
	usb_instrument_detach();
}

JNIEXPORT jint JNICALL Java_jp_co_dalratix_emi_usbaudiomidilib_UsbUtil_nativeAttachUsbDevice(JNIEnv *env, jclass cls,
	jint fd,
	jint if_iso_in, jint ep_iso_in, jint mps_iso_in,
	jint if_iso_out, jint ep_iso_out, jint mps_iso_out,
	jint if_bulk_in, jint ep_bulk_in, jint mps_bulk_in,
	jint if_bulk_out, jint ep_bulk_out, jint mps_bulk_out)
{
	(void)env; (void)cls;
	detach();

	/* Host: keep the parameters only; the endpoints lead to the stand-in instrument. */
	pthread_mutex_lock(&g_lock);
	g_usb.fd = fd;
	g_usb.if_iso_in = if_iso_in;     g_usb.ep_iso_in = ep_iso_in;     g_usb.mps_iso_in = mps_iso_in;
	g_usb.if_iso_out = if_iso_out;   g_usb.ep_iso_out = ep_iso_out;   g_usb.mps_iso_out = mps_iso_out;
	g_usb.if_bulk_in = if_bulk_in;   g_usb.ep_bulk_in = ep_bulk_in;   g_usb.mps_bulk_in = mps_bulk_in;
	g_usb.if_bulk_out = if_bulk_out; g_usb.ep_bulk_out = ep_bulk_out; g_usb.mps_bulk_out = mps_bulk_out;
	g_usb.attached = 1;
	pthread_mutex_unlock(&g_lock);

	usb_instrument_reset();
	if (if_bulk_in >= 0) {
		atomic_store(&g_reader_running, 1);
		if (pthread_create(&g_reader, NULL, reader_main, NULL) == 0)
			g_reader_created = 1;
		else
			return -1;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_jp_co_dalratix_emi_usbaudiomidilib_UsbUtil_nativeDetachUsbDevice(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	detach();
	return 0;
}

/* ---- UsbMidiIO ---- */

JNIEXPORT void JNICALL Java_jp_co_dalratix_emi_usbaudiomidilib_UsbMidiIO_nativeInit(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	/* State is static and survives app restarts in one process: nothing to do. */
}

JNIEXPORT void JNICALL Java_jp_co_dalratix_emi_usbaudiomidilib_UsbMidiIO_nativeSetMidiReceiveCallback(JNIEnv *env, jclass cls,
	jobject receiving, jboolean start)
{
	(void)cls;
	jobject ref = NULL, old;
	jmethodID mid = NULL;

	if (receiving) {
		jclass c = (*env)->GetObjectClass(env, receiving);
		mid = (*env)->GetMethodID(env, c, "onReceiveMidiMessage", "([BJI)V");
		(*env)->DeleteLocalRef(env, c);
		if (!mid) return;	/* NoSuchMethodError stays pending */
		ref = (*env)->NewGlobalRef(env, receiving);
	}
	pthread_mutex_lock(&g_lock);
	old = g_receiver;
	g_receiver = ref;
	g_on_receive = mid;
	g_receive_started = start && ref;
	pthread_mutex_unlock(&g_lock);
	if (old) (*env)->DeleteGlobalRef(env, old);
}

JNIEXPORT void JNICALL Java_jp_co_dalratix_emi_usbaudiomidilib_UsbMidiIO_nativeSendMidiMessage(JNIEnv *env, jclass cls,
	jbyteArray data)
{
	(void)cls;
	if (!data) return;
	int len = (*env)->GetArrayLength(env, data);
	if (len <= 0) return;

	pthread_mutex_lock(&g_lock);
	int can_send = g_usb.attached && g_usb.if_bulk_out >= 0;
	pthread_mutex_unlock(&g_lock);
	if (!can_send) return;	/* no device: drop */

	uint8_t *msg = malloc(len);
	uint8_t *pkt = malloc((size_t)len * 4 + 4);
	if (msg && pkt) {
		(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *)msg);
		int n = usbmidi_pack(msg, len, pkt, len * 4 + 4);
		usb_instrument_bulk_out(pkt, n);
	}
	free(msg);
	free(pkt);
}

/* ---- UsbAudioIO ---- */

JNIEXPORT void JNICALL Java_jp_co_dalratix_emi_usbaudiomidilib_UsbAudioIO_nativeInit(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	/* Nothing to set up; streams start with nativeStartInput/nativeStartOutput. */
}

JNIEXPORT void JNICALL Java_jp_co_dalratix_emi_usbaudiomidilib_UsbAudioIO_nativeStartInput(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	if (g_usb.attached && g_usb.if_iso_in >= 0 && !g_input_started) {
		g_input_started = 1;
		g_input_frames = 0;
		clock_gettime(CLOCK_MONOTONIC, &g_input_t0);
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_jp_co_dalratix_emi_usbaudiomidilib_UsbAudioIO_nativeStopInput(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	g_input_started = 0;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_jp_co_dalratix_emi_usbaudiomidilib_UsbAudioIO_nativeReadInput(JNIEnv *env, jclass cls,
	jbyteArray data, jint length)
{
	(void)cls;
	uint8_t *buf = malloc(length > 0 ? length : 1);
	int n = buf ? usb_audio_input_read(buf, length) : 0;
	if (n > 0) (*env)->SetByteArrayRegion(env, data, 0, n, (const jbyte *)buf);
	free(buf);
	return n;
}

JNIEXPORT void JNICALL Java_jp_co_dalratix_emi_usbaudiomidilib_UsbAudioIO_nativeStartOutput(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	/* Host: no output data source in this library; the flag only. */
	pthread_mutex_lock(&g_lock);
	if (g_usb.attached && g_usb.if_iso_out >= 0) g_output_started = 1;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_jp_co_dalratix_emi_usbaudiomidilib_UsbAudioIO_nativeStopOutput(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	g_output_started = 0;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jboolean JNICALL Java_jp_co_dalratix_emi_usbaudiomidilib_UsbAudioIO_nativeIsInputAvailable(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	int ok = g_usb.attached && g_usb.if_iso_in >= 0;
	pthread_mutex_unlock(&g_lock);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_jp_co_dalratix_emi_usbaudiomidilib_UsbAudioIO_nativeIsOutputAvailable(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	int ok = g_usb.attached && g_usb.if_iso_out >= 0;
	pthread_mutex_unlock(&g_lock);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_jp_co_dalratix_emi_usbaudiomidilib_UsbAudioIO_nativeCanSetOutputVolume(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	return JNI_FALSE;	/* the stand-in instrument has no volume control */
}

JNIEXPORT void JNICALL Java_jp_co_dalratix_emi_usbaudiomidilib_UsbAudioIO_nativeSetOutputVolume(JNIEnv *env, jclass cls,
	jfloat volume)
{
	(void)env; (void)cls; (void)volume;
	/* Never called: nativeCanSetOutputVolume is false. */
}

int usb_audio_input_read(uint8_t *buf, int len)
{
	int frames = len / 4;

	pthread_mutex_lock(&g_lock);
	int started = g_input_started;
	struct timespec t = g_input_t0;
	long long end = g_input_frames + frames;
	pthread_mutex_unlock(&g_lock);
	if (frames <= 0) return 0;
	if (!started) {
		/* No stream: block for the block's time, as a device read does, and deliver nothing. */
		long long wait = frames * 1000000000LL / SAMPLE_RATE;
		struct timespec d = { wait / 1000000000LL, wait % 1000000000LL };
		nanosleep(&d, NULL);
		return 0;
	}

	/* Wait until the stream clock has produced these frames, which start at frame time at. */
	int64_t at = usb_instrument_frames(&t) + end - frames;
	long long ns = t.tv_nsec + end * 1000000000LL / SAMPLE_RATE;
	t.tv_sec += ns / 1000000000LL;
	t.tv_nsec = ns % 1000000000LL;
	while (clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &t, NULL) != 0) {}

	int n = usb_instrument_iso_in(buf, frames * 4, at);
	pthread_mutex_lock(&g_lock);
	g_input_frames = end;
	pthread_mutex_unlock(&g_lock);
	return n;
}
