/*
 * Stand-in for the phone's microphone as AudioRecord hears it (not part of the app): a source for
 * Robolectric's ShadowAudioRecord that gives a 440 Hz tone as 16-bit mono PCM, no faster than a
 * microphone fills the buffer at the AudioRecord's sample rate.
 */
package phone;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

public class MicAudioRecord implements ShadowAudioRecord.AudioRecordSourceProvider {

	/** Every AudioRecord made after this hears the tone. */
	public static void install() {
		ShadowAudioRecord.setSourceProvider(new MicAudioRecord());
	}

	@Override
	public ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
		final int rate = audioRecord.getSampleRate();
		return new ShadowAudioRecord.AudioRecordSource() {
			private long sample;

			@Override
			public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
				for (int i = 0; i < size / 2; i++) {
					short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / rate));
					audioData[offset + 2 * i] = (byte) value;
					audioData[offset + 2 * i + 1] = (byte) (value >> 8);
				}
				try {
					// isBlocking is ignored, so even a non-blocking read waits here, unlike on
					// Android.
					Thread.sleep(size * 1000L / (2 * rate));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		};
	}
}
