package com.Ixtevia.Dj2020;

/**
 * A loaded item: where to play it from.
 */
final class ItemResult
{
	final String path;

	ItemResult(String path)
	{
		this.path = path;
	}
}
