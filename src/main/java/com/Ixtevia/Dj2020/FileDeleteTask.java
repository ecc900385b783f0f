package com.Ixtevia.Dj2020;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the UI thread and tells its callback on the UI thread whether it did.
 */
@SuppressWarnings("deprecation")
final class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
	interface DeleteCallback
	{
		void onResult(boolean deleted);
	}

	private final DeleteCallback callback;

	FileDeleteTask(DeleteCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		callback.onResult(deleted);
	}
}
