/*
 * Stand-in for the phone's microphone (not part of the app): a Robolectric shadow of MediaRecorder
 * that, when a recording stops, writes a sound file into the recorder's output file. The file is
 * the system property phone.mic, by default stubs/mic.m4a.
 */
package phone;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@Implements(MediaRecorder.class)
public class MicMediaRecorder extends ShadowMediaRecorder {

	@Override
	@Implementation
	protected void stop() {
		super.stop();
		try {
			// This writes the same file whatever the recording time, unlike a real recorder.
			Files.copy(Paths.get(System.getProperty("phone.mic", "stubs/mic.m4a")), Paths.get(getOutputPath()),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
