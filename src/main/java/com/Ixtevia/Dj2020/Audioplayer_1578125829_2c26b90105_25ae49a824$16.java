/*
 * Forwards the outcome of a load for one captured AudioItem back to the outer activity. Successful
 * results go to handleLoadResult, while errors only ever update the outer activity's errorMessage.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578125829_2c26b90105_25ae49a824$16 implements Callbacks.LoadCallback {

	private final AudioItem item;

	Audioplayer_1578125829_2c26b90105_25ae49a824$16(Audioplayer_1578125829_2c26b90105_25ae49a824 outer,
	                     AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void onLoaded(ItemResult result) {
		this.outer.handleLoadResult(item, result);
	}
	@Override
	public final void onError(String message, int errorCode) {
		// Only error codes -3 and -1 store the message; any other code is ignored, so errorMessage
		// keeps its previous value.
		if (errorCode == -3 || errorCode == -1) {
			this.outer.errorMessage = message;
		}
	}

	final Audioplayer_1578125829_2c26b90105_25ae49a824 outer;

}
