/*
 * Builds MP4 files on the device from a recorded video file and, in three of the four public
 * methods, a raw WAV file. mux copies the first two tracks of a file into a new MP4 without
 * re-encoding. The other public methods share one pipeline. They first add the source's video
 * track to a MediaMuxer. Then they encode the WAV's PCM data to AAC, and the muxer is started once
 * the encoder reports its output format. Only after the audio is fully written do they copy the
 * video samples, with shifted timestamps and, in muxAudio, cut to a time window.
 */
package jp.co.dalratix.emi.rec_n_share.business.muxer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Holds no per-instance state, so each call creates and releases its own extractor, muxer and
 * encoder.
 */
public class MovieMuxer {

	private final static String TAG = "MovieMuxer";

	/**
	 * Compile-time switch read by outputFrameLog; while it is false, no per-sample lines are
	 * logged.
	 */
	private static final boolean FRAME_LOG = false;

	/**
	 * Size of the heap buffer that readSampleData fills, so every compressed sample read from the
	 * source must fit in it.
	 */
	private static final int MAX_SAMPLE_SIZE = 2621440;

	// for wav
	public static final int SAMPLING_RATE = 44100;
	/**
	 * Size in bytes of the staging array for PCM reads. At 16-bit stereo, 44100 bytes is 11025
	 * frames, a quarter second at 44100 Hz.
	 */
	public static final int BUFFER_SIZE = SAMPLING_RATE;
	/**
	 * Used both for the encoder format and as the divisor that turns byte counts into frames for
	 * timestamps.
	 */
	public static final int CHANNEL_COUNT = 2;

	/**
	 * Matched with startsWith against a track's MIME string, so any video subtype counts as video.
	 */
	public static final String COMPRESSED_VIDEO_MIME_TYPE = "video/";
	public static final String COMPRESSED_AUDIO_MIME_TYPE = "audio/";

	/**
	 * Timeout handed to every dequeueInputBuffer and dequeueOutputBuffer call in the encode loops.
	 */
	public static final int CODEC_TIMEOUT_IN_MS = 5000;
	/**
	 * Bytes skipped at the start of the WAV before PCM data is read. This assumes the plain
	 * 44-byte PCM header with no extra chunks.
	 */
	public static final int WAV_HEADER_SIZE = 44;

	public static final int COMPRESSED_AUDIO_FILE_BIT_RATE = 64000; // 64kbps
	/**
	 * Set as KEY_MAX_INPUT_SIZE on the encoder format, which bounds the input buffers that the
	 * encode loops fill.
	 */
	public static final int COMPRESSED_MAX_INPUT_SIZE = 16384;

	public static final String COMPRESSED_AUDIO_FILE_MIME_TYPE = "audio/mp4a-latm";

	/**
	 * Remuxes without decoding: all samples of track 1 are written first, then all of track 0. The
	 * source must have at least two tracks. A negative degree leaves the orientation unset.
	 */
	public void mux(String videoFile, String outputFile, int degree) throws IOException{
		//Extract original video

		MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(videoFile);

        int numTracks = extractor.getTrackCount();
        MediaMuxer muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        boolean sawEOS = false;

        // Maps each extractor track index to the muxer track index that addTrack returned, so
        // samples can be routed by getSampleTrackIndex.
        HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>(numTracks);

        for (int i = 0; i < numTracks; i++) {
            extractor.selectTrack(i);
            MediaFormat format = extractor.getTrackFormat(i);
            int dstIndex = muxer.addTrack(format);
            indexMap.put(i, dstIndex);
        }

        // Reused for every sample. readSampleData writes at offset 0, which is why
        // bufferInfo.offset is reset to 0 each time.
        ByteBuffer inputBuffer = ByteBuffer.allocate(MAX_SAMPLE_SIZE);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // Set the orientation.
        if (degree >= 0) {
            muxer.setOrientationHint(degree);
        }

        // Copy all samples
        int sampleCount = 0;
 		// The loop above selected every track, so track 0 is unselected here to make the extractor
 		// return only track 1 samples.
 		extractor.unselectTrack(0);
 		extractor.selectTrack(1);
 		muxer.start();
 		// Track 1 first.
 		while (!sawEOS) {

		   bufferInfo.offset = 0;
		   bufferInfo.size = extractor.readSampleData(inputBuffer, 0);

		   // readSampleData returns a negative size when the selected track has no more samples.
		   if (bufferInfo.size < 0) {
		       Log.d(TAG, "saw input EOS.");
		       sawEOS = true;
		       bufferInfo.size = 0;

		   } else {
		       bufferInfo.presentationTimeUs = extractor.getSampleTime();
		       bufferInfo.flags = extractor.getSampleFlags();

		       int trackIndex = extractor.getSampleTrackIndex();
		       muxer.writeSampleData(indexMap.get(trackIndex), inputBuffer, bufferInfo);
		       extractor.advance();
		       sampleCount++;
		       outputFrameLog(sampleCount, trackIndex, bufferInfo);
		   }
       }
       // Then track 0.
		sawEOS = false;
		// Switching the selection to track 0 restarts reading from that track, so its samples are
		// appended after all of track 1's.
		extractor.unselectTrack(1);
		extractor.selectTrack(0);
     	while (!sawEOS) {
		   bufferInfo.offset = 0;
		   bufferInfo.size = extractor.readSampleData(inputBuffer, 0);

		   if (bufferInfo.size < 0) {
		       Log.d(TAG, "saw input EOS.");
		       sawEOS = true;
		       bufferInfo.size = 0;

		   } else {
		       bufferInfo.presentationTimeUs = extractor.getSampleTime();
               bufferInfo.flags = extractor.getSampleFlags();

			   int trackIndex = extractor.getSampleTrackIndex();
		       muxer.writeSampleData(indexMap.get(trackIndex), inputBuffer, bufferInfo);
		       extractor.advance();
		       sampleCount++;
		       outputFrameLog(sampleCount, trackIndex, bufferInfo);
		   }
       }

		// stop finalizes the MP4 file; release then frees the muxer, and the extractor is released
		// last.
		muxer.stop();
		muxer.release();
		extractor.release();
	}

	/**
	 * Encodes the WAV as AAC with timestamps offset by audioDelay microseconds. It then copies the
	 * video with timestamps offset by videoDelay. Any audio track in movFile is not copied.
	 */
	public void mux_audio(String movFile, String wavFile, String outputFile, int degree, int videoDelay, int audioDelay) throws IOException{

		MediaExtractor extractor = new MediaExtractor();
		extractor.setDataSource(movFile);

		// Removes an existing file at the output path before the muxer writes there.
		File file = new File(outputFile);
		if (file.isFile()) {
		    file.delete();
		}

		MediaMuxer muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

		int numTracks = extractor.getTrackCount();

		// dstAudioIndex is replaced when the encoder reports its format. dstVideoIndex and
		// srcVideoIndex keep the last video track found if there are several.
		int dstAudioIndex = 1;
		int dstVideoIndex = 0;
		int srcVideoIndex = 0;

		for (int i = 0; i < numTracks; ++i) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);

			if (mime.startsWith(COMPRESSED_VIDEO_MIME_TYPE)) {
				dstVideoIndex = muxer.addTrack(format);
				srcVideoIndex = i;
			}
		}

		if (degree >= 0) {
            muxer.setOrientationHint(degree);
        }

		ByteBuffer inputBuffer = ByteBuffer.allocate(MAX_SAMPLE_SIZE);
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

		File _wavFile = new File(wavFile);
        FileInputStream wavStream = new FileInputStream(_wavFile);
        // Positions the stream at the PCM data, so only samples, not header bytes, reach the
        // encoder.
        wavStream.skip(WAV_HEADER_SIZE);
		MediaFormat audioOutputFormat = MediaFormat.createAudioFormat(COMPRESSED_AUDIO_FILE_MIME_TYPE, SAMPLING_RATE, CHANNEL_COUNT);
		audioOutputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		audioOutputFormat.setInteger(MediaFormat.KEY_BIT_RATE, COMPRESSED_AUDIO_FILE_BIT_RATE);
		audioOutputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, COMPRESSED_MAX_INPUT_SIZE);

		MediaCodec audioCodec = MediaCodec.createEncoderByType(COMPRESSED_AUDIO_FILE_MIME_TYPE);
		// No surface or crypto is used, and the encode flag makes this codec an encoder configured
		// with the AAC-LC format above.
		audioCodec.configure(audioOutputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		audioCodec.start();

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		byte[] tempBuffer = new byte[BUFFER_SIZE];
		// Starts at audioDelay, so the first PCM buffer is stamped with the delay itself.
		double presentationTimeUs = audioDelay;
		int totalBytesRead = 0;
		int audioSampleCount = 0;
		int outputBufIndex = 0;
		boolean audioDone = false;

		do {
			outputBufIndex = 0;
			int inputBufIndex = 0;
			// Fills input buffers until the codec has none free within the timeout, or until end
			// of stream has been queued.
			while (inputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER && !audioDone) {
				inputBufIndex = audioCodec.dequeueInputBuffer(CODEC_TIMEOUT_IN_MS);
				if (inputBufIndex >= 0) {
					ByteBuffer buffer = audioCodec.getInputBuffer(inputBufIndex);

					buffer.clear();
					// Reads at most the input buffer's limit so that all bytes read fit into the
					// codec buffer with put.
					int bytesRead = wavStream.read(tempBuffer, 0, buffer.limit());
					// At end of file, an empty buffer carrying END_OF_STREAM is queued so the
					// encoder flushes and later emits an EOS output.
					if (bytesRead == -1) { // -1 implies EOS
						audioCodec.queueInputBuffer(inputBufIndex, 0, 0, (long) presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						audioDone = true;
					} else {
						totalBytesRead += bytesRead;
						buffer.put(tempBuffer, 0, bytesRead);
						// The next timestamp comes from the total bytes queued so far. For
						// example, 44100 bytes / 2 / 2 = 11025 frames, times 1000000 / 44100 gives
						// 250000 µs, plus audioDelay.
						audioCodec.queueInputBuffer(inputBufIndex, 0, bytesRead, (long) presentationTimeUs, 0);
						// 16bit PCM bytes -> frames -> microseconds, shifted by the audio delay
						presentationTimeUs = (double)(totalBytesRead / 2 / CHANNEL_COUNT * 1000000L / SAMPLING_RATE) + audioDelay;
					}
				}
			}
			// Drains encoded output until no buffer arrives within the timeout, then goes back to
			// feeding input.
			while (outputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
				outputBufIndex = audioCodec.dequeueOutputBuffer(info, CODEC_TIMEOUT_IN_MS);
				if (outputBufIndex >= 0) {
					ByteBuffer encodedBuffer = audioCodec.getOutputBuffer(outputBufIndex);
					encodedBuffer.position(info.offset);
					encodedBuffer.limit(info.offset + info.size);
					// Codec config buffers are released without being written, because the muxer
					// takes that data from the format given to addTrack.
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && info.size != 0) {
						audioCodec.releaseOutputBuffer(outputBufIndex, false);
					} else {
						muxer.writeSampleData(dstAudioIndex, encodedBuffer, info);
						audioSampleCount++;
						outputFrameLog(audioSampleCount, dstAudioIndex, info);
						audioCodec.releaseOutputBuffer(outputBufIndex, false);
					}
				} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// The audio track can only be added once the encoder's real output format is
					// known. The muxer is started right after, because tracks cannot be added once
					// it runs, and samples can only be written after start.
					MediaFormat newFormat = audioCodec.getOutputFormat();
					Log.v(TAG, "Output format changed - " + newFormat);
					dstAudioIndex = muxer.addTrack(newFormat);
					muxer.start();
				} else if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

				} else {
					Log.v(TAG, "outputBufIndex = " + outputBufIndex);
				}
			}

		}
		while ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);


		wavStream.close();

		Log.v(TAG, "Compression done ...");

		// Selects only the video track, so reading starts from its first sample.
		extractor.selectTrack(srcVideoIndex);

		int sampleCount = 0;

		// Copy all samples
		while (true) {
		   bufferInfo.size = extractor.readSampleData(inputBuffer, 0);
		   Log.v(TAG, "extractor.readSampleData = "+bufferInfo.size);
		   Log.v(TAG, "extractor.getSampleTime = "+extractor.getSampleTime()/1000);

		   if (bufferInfo.size < 0) {
		       // All samples saved
		       break;

		   } else {
			   // Delays every video frame by videoDelay microseconds relative to its source time.
			   bufferInfo.presentationTimeUs = extractor.getSampleTime()+videoDelay;
			   bufferInfo.flags = extractor.getSampleFlags();

			   bufferInfo.offset = 0;

			   muxer.writeSampleData(dstVideoIndex, inputBuffer, bufferInfo);
			   extractor.advance();
			   sampleCount++;

			   outputFrameLog(sampleCount, dstVideoIndex, bufferInfo);
		   }
       }

		// The muxer is finalized before the encoder is stopped. The encoder has already emitted
		// EOS, so no output remains.
		muxer.stop();
		muxer.release();
		extractor.release();
		audioCodec.stop();
		audioCodec.release();
	}


	/**
	 * Keeps the video between duration×startTimeDurtaionRatio and that point plus
	 * duration×endTimeDuration, both in milliseconds. The audio is encoded from time zero and is
	 * not cut to that window.
	 */
	public void muxAudio(String movFile, String wavFile, String outputFile, int degreeRotateValue, double startTimeDurtaionRatio, double endTimeDuration) throws IOException{

		MediaExtractor extractor = new MediaExtractor();

		// Set up MediaMetadataRetriever to check input video duration
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(movFile);
		// METADATA_KEY_DURATION is a string in milliseconds. parseInt throws if it is missing or
		// not numeric.
		String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		retriever.release();
		int duration = Integer.parseInt(rotationStr);
		Log.v(TAG, "inputMovFilePath :" + movFile + " duration = " + duration );

		extractor.setDataSource(movFile);

		// File initialize
		File file = new File(outputFile);
		if (file.isFile()) {
		    file.delete();
		}

		MediaMuxer muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

		int dstAudioIndex = 1;
		int dstVideoIndex = 0;
		int srcVideoIndex = 0;

		int trackCount = extractor.getTrackCount();

		for (int i = 0; i < trackCount; ++i) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);

			if (mime.startsWith(COMPRESSED_VIDEO_MIME_TYPE)) {
				dstVideoIndex = muxer.addTrack(format);
				srcVideoIndex = i;
			}
		}

		if (degreeRotateValue >= 0) {
            muxer.setOrientationHint(degreeRotateValue);
        }

		ByteBuffer inputBuffer = ByteBuffer.allocate(MAX_SAMPLE_SIZE);
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

		File _wavFile = new File(wavFile);
        FileInputStream wavStream = new FileInputStream(_wavFile);
        int readVal = (int)wavStream.skip(WAV_HEADER_SIZE);

        // If the WAV is shorter than the header, the method returns before any encoder exists. The
        // muxer was never started, so only release is called on it.
        if(readVal != WAV_HEADER_SIZE)
        {
        	Log.d(TAG, "Finish convertWavToAac() because header can not skip.");
        	wavStream.close();
        	muxer.release();
        	extractor.release();
        	return;
        }

		MediaFormat audioOutputFormat = MediaFormat.createAudioFormat(COMPRESSED_AUDIO_FILE_MIME_TYPE, SAMPLING_RATE, CHANNEL_COUNT);
		audioOutputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		audioOutputFormat.setInteger(MediaFormat.KEY_BIT_RATE, COMPRESSED_AUDIO_FILE_BIT_RATE);
		audioOutputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, COMPRESSED_MAX_INPUT_SIZE);

		MediaCodec audioCodec = MediaCodec.createEncoderByType(COMPRESSED_AUDIO_FILE_MIME_TYPE);
		audioCodec.configure(audioOutputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		audioCodec.start();

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		byte[] tempBuffer = new byte[BUFFER_SIZE];
		double presentationTimeUs = 0;
		int totalBytesRead = 0;
		int audioSampleCount = 0;
		int outputBufIndex = 0;
		boolean audioDone = false;

		// Alternates feeding and draining the encoder. It ends once the last dequeued
		// info.flags has BUFFER_FLAG_END_OF_STREAM set.
		do {
			outputBufIndex = 0;
			int inputBufIndex = 0;
			while (inputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER && !audioDone) {
				inputBufIndex = audioCodec.dequeueInputBuffer(CODEC_TIMEOUT_IN_MS);
				if (inputBufIndex >= 0) {
					ByteBuffer buffer = audioCodec.getInputBuffer(inputBufIndex);

					buffer.clear();
					int bytesRead = wavStream.read(tempBuffer, 0, buffer.limit());
					if (bytesRead == -1) { // -1 implies EOS
						audioCodec.queueInputBuffer(inputBufIndex, 0, 0, (long) presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						audioDone = true;
					} else {
						totalBytesRead += bytesRead;
						buffer.put(tempBuffer, 0, bytesRead);
						audioCodec.queueInputBuffer(inputBufIndex, 0, bytesRead, (long) presentationTimeUs, 0);
						final long MICRO_SECOND = 1000000L;

						// This uses the same byte-to-microsecond conversion as mux_audio but
						// without a delay. 88200 bytes gives 22050 frames, which is 500000 µs.
						presentationTimeUs = ((totalBytesRead / 2) / CHANNEL_COUNT) * MICRO_SECOND / SAMPLING_RATE;
					}
				}
			}

			while (outputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
				outputBufIndex = audioCodec.dequeueOutputBuffer(info, CODEC_TIMEOUT_IN_MS);

				if (outputBufIndex >= 0) {
					ByteBuffer encodedBuffer = audioCodec.getOutputBuffer(outputBufIndex);

					encodedBuffer.position(info.offset);
					encodedBuffer.limit(info.offset + info.size);

					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && info.size != 0) {
						audioCodec.releaseOutputBuffer(outputBufIndex, false);

					} else {
						muxer.writeSampleData(dstAudioIndex, encodedBuffer, info);
						audioSampleCount++;
						outputFrameLog(audioSampleCount, dstAudioIndex, info);

						audioCodec.releaseOutputBuffer(outputBufIndex, false);
					}
				} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					MediaFormat newFormat = audioCodec.getOutputFormat();
					Log.v(TAG, "Output format changed - " + newFormat);

					dstAudioIndex = muxer.addTrack(newFormat);
					muxer.start();

				} else if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

				} else {
					Log.v(TAG, "outputBufIndex = " + outputBufIndex);

				}
			}
		}
		while ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);

		wavStream.close();

		Log.v(TAG, "Compression done ...");

		// The source video's extractor index is selected. The track must be selected before
		// seekTo, which acts on selected tracks.
		extractor.selectTrack(srcVideoIndex);

		int sampleCount = 0;
		long startTimeUs = 0;
		// Start point in milliseconds. With a 10000 ms duration and a ratio of 0.2, this is 2000.
		int startTimeInt = (int)(duration * startTimeDurtaionRatio);
		// seekTo takes microseconds, so 2000 ms becomes 2000000 µs. SEEK_TO_CLOSEST_SYNC lands on
		// the nearest sync frame, which may be before or after that time.
		extractor.seekTo((startTimeInt * 1000L), MediaExtractor.SEEK_TO_CLOSEST_SYNC);
		// The actual time of the frame landed on becomes the zero point, so the first written
		// frame has timestamp 0.
		startTimeUs = extractor.getSampleTime();

		// Window length in milliseconds. With 10000 ms and a factor of 0.5 this is 5000, so
		// copying stops after 7000 ms of source time.
		int length = (int)((double)duration * endTimeDuration);

		// Copy all samples
		while (true) {
		   bufferInfo.size = extractor.readSampleData(inputBuffer, 0);

		   // Stops at end of track or at the first sample past the window end. The sample time is
		   // converted to milliseconds to compare with the window values.
		   if(((bufferInfo.size < 0) || ((extractor.getSampleTime()/1000) > (startTimeInt+length)))){
		       // All samples saved
		       break;

		   } else {
			   // Shifts timestamps relative to the sync frame reached by the seek, not to the
			   // requested start time.
			   bufferInfo.presentationTimeUs = extractor.getSampleTime() - startTimeUs;

			   bufferInfo.flags = extractor.getSampleFlags();

			   bufferInfo.offset = 0;

			   muxer.writeSampleData(dstVideoIndex, inputBuffer, bufferInfo);

			   extractor.advance();
			   sampleCount++;

			   outputFrameLog(sampleCount, dstVideoIndex, bufferInfo);
		   }
       }

		muxer.stop();
		muxer.release();
		extractor.release();
		audioCodec.stop();
		audioCodec.release();

	}

	// タイムスタンプの調整をしないかつ、wavに音声しかなく、movは映像だけという状況で
	// 音声のみ入っているwavファイルから圧縮音声ファイルを生成してmovと合成する。
	public void muxAudioNoTrimming(String movFile, String wavFile, String outputFile, int degreeRotateValue) throws IOException{

		// 合成対象のmovファイルの時間取得用
		 MediaPlayer mediaPlayer = new MediaPlayer();
		 // MediaPlayer is prepared synchronously only to read the duration, which is logged and
		 // not used further.
		 mediaPlayer.setDataSource(movFile);
		 mediaPlayer.prepare();
		 int duration = mediaPlayer.getDuration();
		 Log.v(TAG, "inputMovFilePath :" + movFile + " duration = " + duration );
		 mediaPlayer.release();


		MediaExtractor extractor = new MediaExtractor();
		extractor.setDataSource(movFile);

		// File initialize
		File file = new File(outputFile);
		if (file.isFile()) {
		    file.delete();
		}

		MediaMuxer muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

		int dstAudioIndex = 1;
		int dstVideoIndex = 0;
		int srcVideoIndex = 0;

		int trackCount = extractor.getTrackCount();

		for (int i = 0; i < trackCount; ++i) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);

			if (mime.startsWith(COMPRESSED_VIDEO_MIME_TYPE)) {
				dstVideoIndex = muxer.addTrack(format);
				srcVideoIndex = i;
			}
		}

		if (degreeRotateValue >= 0) {
            muxer.setOrientationHint(degreeRotateValue);
        }

		ByteBuffer inputBuffer = ByteBuffer.allocate(MAX_SAMPLE_SIZE);
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

		File _wavFile = new File(wavFile);
        FileInputStream wavStream = new FileInputStream(_wavFile);
        // skip can return fewer bytes than asked for, which means the file ends inside the header.
        int readVal = (int)wavStream.skip(WAV_HEADER_SIZE);

        if(readVal != WAV_HEADER_SIZE)
        {
        	Log.d(TAG, "Finish convertWavToAac() because header can not skip.");
        	wavStream.close();
        	muxer.release();
        	extractor.release();
        	return;
        }

		MediaFormat audioOutputFormat = MediaFormat.createAudioFormat(COMPRESSED_AUDIO_FILE_MIME_TYPE, SAMPLING_RATE, CHANNEL_COUNT);
		audioOutputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		audioOutputFormat.setInteger(MediaFormat.KEY_BIT_RATE, COMPRESSED_AUDIO_FILE_BIT_RATE);
		audioOutputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, COMPRESSED_MAX_INPUT_SIZE);

		MediaCodec audioCodec = MediaCodec.createEncoderByType(COMPRESSED_AUDIO_FILE_MIME_TYPE);
		audioCodec.configure(audioOutputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		audioCodec.start();

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		byte[] tempBuffer = new byte[BUFFER_SIZE];
		double presentationTimeUs = 0;
		int totalBytesRead = 0;
		int audioSampleCount = 0;
		int outputBufIndex = 0;

		boolean audioDone = false;

		do {
			outputBufIndex = 0;
			int inputBufIndex = 0;
			while (inputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER && !audioDone) {
				inputBufIndex = audioCodec.dequeueInputBuffer(CODEC_TIMEOUT_IN_MS);
				if (inputBufIndex >= 0) {
					ByteBuffer buffer = audioCodec.getInputBuffer(inputBufIndex);

					buffer.clear();
					int bytesRead = wavStream.read(tempBuffer, 0, buffer.limit());
					if (bytesRead == -1) { // -1 implies EOS
						audioCodec.queueInputBuffer(inputBufIndex, 0, 0, (long) presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						audioDone = true;
					} else {
						totalBytesRead += bytesRead;
						buffer.put(tempBuffer, 0, bytesRead);
						audioCodec.queueInputBuffer(inputBufIndex, 0, bytesRead, (long) presentationTimeUs, 0);
						final long MICRO_SECOND = 1000000L;

						// Timestamps start at 0, so the audio lines up with the video once the
						// video is shifted to start at 0 below.
						presentationTimeUs = ((totalBytesRead / 2) / CHANNEL_COUNT) * MICRO_SECOND / SAMPLING_RATE;
					}
				}
			}
			while (outputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
				outputBufIndex = audioCodec.dequeueOutputBuffer(info, CODEC_TIMEOUT_IN_MS);

				if (outputBufIndex >= 0) {
					ByteBuffer encodedBuffer = audioCodec.getOutputBuffer(outputBufIndex);

					encodedBuffer.position(info.offset);
					encodedBuffer.limit(info.offset + info.size);

					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && info.size != 0) {
						audioCodec.releaseOutputBuffer(outputBufIndex, false);
					} else {
						muxer.writeSampleData(dstAudioIndex, encodedBuffer, info);
						audioSampleCount++;
						outputFrameLog(audioSampleCount, dstAudioIndex, info);

						audioCodec.releaseOutputBuffer(outputBufIndex, false);
					}
				} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					MediaFormat newFormat = audioCodec.getOutputFormat();
					Log.v(TAG, "Output format changed - " + newFormat);

					dstAudioIndex = muxer.addTrack(newFormat);
					muxer.start();
				} else if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

				} else {
					Log.v(TAG, "outputBufIndex = " + outputBufIndex);
				}
			}
		}
		while ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);

		wavStream.close();

		Log.v(TAG, "Compression done ...");

		extractor.selectTrack(srcVideoIndex);

		int sampleCount = 0;
		long startTimeUs = 0;

		// With no seek, this is the time of the first video sample. Subtracting it makes the
		// copied video start at 0.
		startTimeUs = extractor.getSampleTime();

		// Copy all samples
		while (true) {
		   bufferInfo.size = extractor.readSampleData(inputBuffer, 0);
		   Log.v(TAG, "extractor.getSampleTime = "+extractor.getSampleTime()/1000);

		   if (bufferInfo.size < 0) {
		       // All samples saved
		       break;

		   } else {
			   // Keeps each frame's spacing from the source and only removes the initial offset.
			   bufferInfo.presentationTimeUs = extractor.getSampleTime()-startTimeUs;
			   bufferInfo.flags = extractor.getSampleFlags();

			   bufferInfo.offset = 0;

			   muxer.writeSampleData(dstVideoIndex, inputBuffer, bufferInfo);
			   extractor.advance();
			   sampleCount++;

			   outputFrameLog(sampleCount, dstVideoIndex, bufferInfo);
		   }
       }

		muxer.stop();
		muxer.release();
		extractor.release();
		audioCodec.stop();
		audioCodec.release();
	}


	/**
	 * Logs the sample's running count, its muxer track index, and its timestamp, size and flags,
	 * all from bufferInfo.
	 */
	private void outputFrameLog(int sampleCount, int index, MediaCodec.BufferInfo bufferInfo) {
		if (FRAME_LOG) {
			Log.d(TAG, "[" + sampleCount +"] : " +
			           index + " : " +
		               "pt : " + bufferInfo.presentationTimeUs + " : "+
		               bufferInfo.size + " : " + bufferInfo.flags);
		}
	}
}
