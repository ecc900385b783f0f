package com.Ixtevia.Dj2020;

/**
 * Answers a read of a track's tags.
 */
interface TrackInfoCallback
{
	void onTrackInfo(TrackInfo info);
}
