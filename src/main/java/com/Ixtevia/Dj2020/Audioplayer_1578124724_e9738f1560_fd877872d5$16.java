/*
 * Load callback bound to one AudioItem: a successful load passes the item and its result to
 * outer.handleLoadResult.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578124724_e9738f1560_fd877872d5$16 implements Callbacks.LoadCallback {
				final Audioplayer_1578124724_e9738f1560_fd877872d5 outer;
				final AudioItem item;

				Audioplayer_1578124724_e9738f1560_fd877872d5$16(Audioplayer_1578124724_e9738f1560_fd877872d5 outer, AudioItem item) {
								this.outer = outer;
								this.item = item;
				}
				
				@Override
				public void onLoaded(ItemResult itemResult) {
								outer.handleLoadResult(item, itemResult);
				}
				
				@Override
				public void onError(String errorMessage, int errorCode) {
								// Only error codes -3 and -1 record the message on the outer
								// object, and all other codes are ignored.
								if ((errorCode == -3) || (errorCode == -1)) {
												outer.lastErrorMessage = errorMessage;
								}
				}
}
