/*
 * Load callback bound to one AudioItem: a successful result is passed with that item to the
 * activity's handleLoadResult, while an error can only record the failing URL.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578125325_b452f16212_0437f37a08$16 implements
        Callbacks.LoadCallback {
    private final AudioItem item;
    private final Audioplayer_1578125325_b452f16212_0437f37a08 activity;

    Audioplayer_1578125325_b452f16212_0437f37a08$16(
            final Audioplayer_1578125325_b452f16212_0437f37a08 audioplayer,
            AudioItem audioItem) {
        this.activity = audioplayer;
        this.item = audioItem;
    }

    @Override
    public void onLoaded(final ItemResult itemResult) {
        this.activity.handleLoadResult(this.item, itemResult);
    }

    @Override
    public void onError(final String url, final int responseCode) {
        // Only codes -3 and -1 store the URL in failedUrl; any other code is ignored.
        if (responseCode == -3 || responseCode == -1) {
            Audioplayer_1578125325_b452f16212_0437f37a08$16.this.activity.failedUrl = url;
        }
    }
}
