package com.Ixtevia.Dj2020;

/**
 * The callbacks that loading an item answers.
 */
final class Callbacks
{
	private Callbacks()
	{
	}

	/**
	 * Answers the load of one item: the result to play, or an error message and code.
	 */
	interface LoadCallback
	{
		void onLoaded(ItemResult result);

		void onError(String message, int code);
	}
}
