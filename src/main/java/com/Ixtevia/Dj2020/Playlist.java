/*
 * Holds a playlist's id, title, metadata and tracks, with two helpers that produce one.
 * PlaylistLoader writes it to an app-private file as a timestamp, six nullable strings, a track
 * count and four nullable strings per track. It reads it back in two calls: load reads only the
 * timestamp and remembers the name, then readPlaylist reads everything. PlaylistExpander builds
 * the track list from parallel arrays, and build adds the metadata. Each helper keeps a volatile
 * state that another thread may set to cancelled, and once they see a cancel, its own steps leave
 * that state in place.
 */
package com.Ixtevia.Dj2020;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its id, title, metadata and tracks.
 */
class Playlist
{
	String id;
	String title;
	String description;
	String author;
	String category;
	String imageUrl;
	final List<AudioItem> tracks = new ArrayList<AudioItem>();

	Playlist(String id, String title)
	{
		this.id = id;
		this.title = title;
	}

	/**
	 * Saves a playlist, with the time it was saved, into the app's files under a name, and reads
	 * it back. Setting state to CANCELLED from another thread stops it.
	 */
	static class PlaylistLoader
	{
		enum FileState {IDLE, READING, WRITING, DONE, FAILED, CANCELLED}

		/**
		 * Package-visible so another thread can set CANCELLED; begin, end and fail leave a
		 * CANCELLED they see in place.
		 */
		volatile FileState state = FileState.IDLE;
		/** When the file was saved, in milliseconds since the epoch. */
		long timestamp;
		private Playlist playlist;
		private String filename;

		PlaylistLoader()
		{
		}

		PlaylistLoader(Playlist playlist)
		{
			this.playlist = playlist;
		}

		/**
		 * Reads the time the file was saved. A missing file is a FileNotFoundException.
		 */
		void load(Context context, String filename) throws IOException
		{
			// readPlaylist opens the name stored here, so it must follow load.
			this.filename = filename;
			read(context, false);
		}

		/**
		 * Reads the playlist of the file that load opened; null when cancelled.
		 */
		Playlist readPlaylist(Context context) throws IOException
		{
			read(context, true);
			// A cancel before reading starts makes read return without error, so the cancelled
			// state signals it, not an exception.
			return isCancelled() ? null : playlist;
		}

		void save(Context context, String filename) throws IOException
		{
			// If cancelled before starting, nothing is written and no exception is thrown.
			if (!begin(FileState.WRITING))
				return;
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
					context.openFileOutput(filename, Context.MODE_PRIVATE))))
			{
				// Taken just before writing, so after a save timestamp matches what the file
				// holds.
				timestamp = System.currentTimeMillis();
				out.writeLong(timestamp);
				// This order must match read: id, title, description, author, category, imageUrl.
				for (String field : new String[] {playlist.id, playlist.title, playlist.description,
						playlist.author, playlist.category, playlist.imageUrl})
					writeString(out, field);
				out.writeInt(playlist.tracks.size());
				// Written as title, description, path, trackType, the order in which read passes
				// them to AudioItem's constructor; Java evaluates those arguments left to right.
				for (AudioItem track : playlist.tracks)
				{
					// A cancel throws InterruptedIOException, which is an IOException. The catch
					// then runs fail, which keeps CANCELLED, and the exception reaches the caller.
					checkCancelled();
					writeString(out, track.title);
					writeString(out, track.description);
					writeString(out, track.path);
					writeString(out, track.trackType);
				}
				end();
			}
			catch (IOException e)
			{
				fail();
				throw e;
			}
		}

		private void read(Context context, boolean whole) throws IOException
		{
			if (!begin(FileState.READING))
				return;
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(
					context.openFileInput(filename))))
			{
				timestamp = in.readLong();
				// load stops after the timestamp; only readPlaylist replaces playlist.
				if (whole)
				{
					// Arguments are evaluated left to right, so the first string read is the id
					// and the second is the title.
					playlist = new Playlist(readString(in), readString(in));
					playlist.description = readString(in);
					playlist.author = readString(in);
					playlist.category = readString(in);
					playlist.imageUrl = readString(in);
					// The count comes from the file: 3 reads three tracks, and 0 or a negative
					// count reads none.
					for (int i = in.readInt(); i > 0; i--)
					{
						checkCancelled();
						playlist.tracks.add(new AudioItem(readString(in), readString(in),
								readString(in), readString(in)));
					}
				}
				end();
			}
			catch (IOException e)
			{
				fail();
				throw e;
			}
		}

		private synchronized boolean begin(FileState step)
		{
			if (state == FileState.CANCELLED)
				return false;
			state = step;
			return true;
		}

		private synchronized void end()
		{
			if (state != FileState.CANCELLED)
				state = FileState.DONE;
		}

		private synchronized void fail()
		{
			if (state != FileState.CANCELLED)
				state = FileState.FAILED;
		}

		private void checkCancelled() throws InterruptedIOException
		{
			if (state == FileState.CANCELLED)
				throw new InterruptedIOException("cancelled");
		}

		boolean hasFailed()
		{
			return state == FileState.FAILED;
		}

		boolean isCancelled()
		{
			return state == FileState.CANCELLED;
		}

		boolean isReading()
		{
			return state == FileState.READING;
		}

		boolean isWriting()
		{
			return state == FileState.WRITING;
		}

		/**
		 * A flag before each string keeps null apart from "". null writes only false; "ab" writes
		 * true, a two-byte length of 2, then the two bytes. writeUTF throws UTFDataFormatException
		 * past 65535 encoded bytes.
		 */
		private static void writeString(DataOutputStream out, String value) throws IOException
		{
			out.writeBoolean(value != null);
			if (value != null)
				out.writeUTF(value);
		}

		private static String readString(DataInputStream in) throws IOException
		{
			return in.readBoolean() ? in.readUTF() : null;
		}
	}

	/**
	 * Builds a playlist of AudioItems from four parallel string arrays, keeping the id, title and
	 * the metadata copied into it. cancel() stops it.
	 */
	static class PlaylistExpander
	{
		private enum Step {PENDING, RUNNING, DONE, CANCELLED}

		/**
		 * build copies these into the playlist, so set them before calling it.
		 */
		String description;
		String author;
		String category;
		String imageUrl;
		private final Playlist playlist;
		private volatile Step step = Step.PENDING;

		PlaylistExpander(String id, String title)
		{
			playlist = new Playlist(id, title);
		}

		PlaylistExpander expand(String[] files, String[] titles, String[] descriptions,
				String[] trackTypes)
		{
			// A cancel before expand starts leaves the track list empty.
			synchronized (this)
			{
				if (step == Step.CANCELLED)
					return this;
				step = Step.RUNNING;
			}
			// The step is checked for each element, so a cancel midway keeps the tracks added so
			// far. titles, descriptions and trackTypes each need at least files.length entries.
			for (int i = 0; i < files.length && step != Step.CANCELLED; i++)
				playlist.tracks.add(new AudioItem(titles[i], descriptions[i], files[i], trackTypes[i]));
			synchronized (this)
			{
				if (step != Step.CANCELLED)
					step = Step.DONE;
			}
			return this;
		}

		/**
		 * Works in any step and returns the same Playlist each time, with the metadata as the
		 * fields stand at the call.
		 */
		Playlist build()
		{
			playlist.description = description;
			playlist.author = author;
			playlist.category = category;
			playlist.imageUrl = imageUrl;
			return playlist;
		}

		synchronized void cancel()
		{
			step = Step.CANCELLED;
		}

		boolean isCancelled()
		{
			return step == Step.CANCELLED;
		}

		boolean isRunning()
		{
			return step == Step.RUNNING;
		}

		boolean isPending()
		{
			return step == Step.PENDING;
		}
	}
}
