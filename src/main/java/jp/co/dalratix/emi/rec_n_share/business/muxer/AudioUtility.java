/*
 * Encodes a WAV file into an AAC track of an MPEG-4 file in one streaming pass. convertWavToAac
 * turns any IOException or RuntimeException from encode into -1. encode skips the header, feeds
 * raw chunks to the encoder and writes each encoded sample straight to the muxer. The muxer is
 * given its track and started only when the codec reports its output format, so that report has to
 * come before the first sample.
 */
package jp.co.dalratix.emi.rec_n_share.business.muxer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes a 16-bit stereo 44100 Hz WAV (canonical 44-byte header) into AAC in an MPEG-4 file (m4a).
 */
public class AudioUtility {

	private final static String TAG = "AudioUtility";

	/**
	 * Returns 0 when the m4a is written, -1 when the WAV cannot be read or the encoding fails.
	 */
	public static int convertWavToAac(String wavFile, String outputFile) {
		try {
			encode(wavFile, outputFile);
			return 0;
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "convertWavToAac failed", e);
			// The output file may be left partly written when this path is taken.
			return -1;
		}
	}

	private static void encode(String wavFile, String outputFile) throws IOException {
		File file = new File(outputFile);
		if (file.isFile()) {
			file.delete();
		}

		FileInputStream wavStream = new FileInputStream(new File(wavFile));
		// A file shorter than the header ends here, giving -1 from convertWavToAac.
		if (wavStream.skip(MovieMuxer.WAV_HEADER_SIZE) != MovieMuxer.WAV_HEADER_SIZE) {
			wavStream.close();
			throw new IOException("Finish convertWavToAac() because header can not skip.");
		}

		MediaCodec audioCodec = null;
		MediaMuxer muxer = null;
		try {
		MediaFormat audioOutputFormat = MediaFormat.createAudioFormat(MovieMuxer.COMPRESSED_AUDIO_FILE_MIME_TYPE, MovieMuxer.SAMPLING_RATE, MovieMuxer.CHANNEL_COUNT);
		audioOutputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		audioOutputFormat.setInteger(MediaFormat.KEY_BIT_RATE, MovieMuxer.COMPRESSED_AUDIO_FILE_BIT_RATE);
		audioOutputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MovieMuxer.COMPRESSED_MAX_INPUT_SIZE);

		audioCodec = MediaCodec.createEncoderByType(MovieMuxer.COMPRESSED_AUDIO_FILE_MIME_TYPE);
		audioCodec.configure(audioOutputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		audioCodec.start();

		muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		// Set by the format-change branch; the sample writes below depend on that branch having
		// run first.
		int audioTrackIndex = -1;

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		byte[] tempBuffer = new byte[MovieMuxer.BUFFER_SIZE];
		long totalBytesRead = 0;
		boolean inputDone = false;
		boolean outputDone = false;

		while (!outputDone) {
			if (!inputDone) {
				int inputBufIndex = audioCodec.dequeueInputBuffer(MovieMuxer.CODEC_TIMEOUT_IN_MS);
				if (inputBufIndex >= 0) {
					ByteBuffer buffer = audioCodec.getInputBuffer(inputBufIndex);
					buffer.clear();
					// Stamped with the time of the bytes read before this chunk: bytes -> frames -> microseconds
					long presentationTimeUs = totalBytesRead / 2 / MovieMuxer.CHANNEL_COUNT * 1000000L / MovieMuxer.SAMPLING_RATE;
					// A chunk never exceeds the free space in the input buffer nor the temporary
					// array.
					int bytesRead = wavStream.read(tempBuffer, 0, Math.min(buffer.remaining(), tempBuffer.length));
					if (bytesRead == -1) { // -1 implies EOS
						// At end of stream the timestamp covers every byte read: with 2 channels
						// at 44100 Hz, 441000 bytes give 441000/2/2 = 110250 frames, or 2500000
						// us.
						audioCodec.queueInputBuffer(inputBufIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						inputDone = true;
					} else {
						totalBytesRead += bytesRead;
						buffer.put(tempBuffer, 0, bytesRead);
						audioCodec.queueInputBuffer(inputBufIndex, 0, bytesRead, presentationTimeUs, 0);
					}
				}
			}

			int outputBufIndex = audioCodec.dequeueOutputBuffer(info, MovieMuxer.CODEC_TIMEOUT_IN_MS);
			if (outputBufIndex >= 0) {
				ByteBuffer encodedBuffer = audioCodec.getOutputBuffer(outputBufIndex);
				// Limits the buffer to the valid range so the muxer reads exactly info.size bytes
				// from info.offset.
				encodedBuffer.position(info.offset);
				encodedBuffer.limit(info.offset + info.size);
				// Codec config comes with the output format, so it is not written as a sample.
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size != 0) {
					muxer.writeSampleData(audioTrackIndex, encodedBuffer, info);
				}
				audioCodec.releaseOutputBuffer(outputBufIndex, false);
				// The loop ends only once an output buffer carries the end-of-stream flag.
				outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
			} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				MediaFormat newFormat = audioCodec.getOutputFormat();
				Log.v(TAG, "Output format changed - " + newFormat);
				// The muxer takes no track after start, so this addTrack and start run together on
				// the format change.
				audioTrackIndex = muxer.addTrack(newFormat);
				muxer.start();
			}
		}

		wavStream.close();
		Log.v(TAG, "Compression done ...");

		muxer.stop();
		muxer.release();
		audioCodec.stop();
		audioCodec.release();
		} finally {
			wavStream.close();
			if (muxer != null) {
				muxer.release();
			}
			if (audioCodec != null) {
				audioCodec.release();
			}
		}
	}
}
