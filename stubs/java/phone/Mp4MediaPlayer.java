/*
 * Stand-in for the phone's media player (not part of the app): a Robolectric shadow of
 * MediaPlayer that knows a file's length by reading it as MP4 with mp4parser. A file that isn't
 * one fails with IOException, as on a phone.
 */
package phone;

import android.media.MediaPlayer;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@Implements(MediaPlayer.class)
public class Mp4MediaPlayer extends ShadowMediaPlayer {

	@Override
	@Implementation
	protected void setDataSource(String path) throws IOException {
		DataSource source = DataSource.toDataSource(path);
		try {
			addMediaInfo(source, new MediaInfo(durationOf(path), 0));
		} catch (IOException e) {
			addException(source, e);
		}
		super.setDataSource(path);
	}

	static int durationOf(String path) throws IOException {
		// Only MP4 is read, so MP3 and other formats that Android plays fail here.
		if (new File(path).length() == 0) {
			throw new IOException("Not an MP4 file: " + path);
		}
		try (IsoFile file = new IsoFile(path)) {
			MovieBox movie = file.getMovieBox();
			if (movie == null) {
				throw new IOException("Not an MP4 file: " + path);
			}
			MovieHeaderBox header = movie.getMovieHeaderBox();
			return (int) (header.getDuration() * 1000 / header.getTimescale());
		} catch (RuntimeException e) {
			throw new IOException("Not an MP4 file: " + path, e);
		}
	}
}
