package com.Ixtevia.Dj2020;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A grid layout manager that sets the number of grid columns from the width of its
 * RecyclerView.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
	/**
	 * The span count given to the constructor, the base of each computation
	 */
	protected int spanCount;

	/**
	 * The RecyclerView to which this layout is attached
	 */
	protected WeakReference<RecyclerView> recyclerRef;

	/**
	 * A managed listener used to set post layout spec
	 */
	protected final class ColumnSpanListener implements ViewTreeObserver.OnGlobalLayoutListener {
		/**
		 * The RecyclerView whose measurements determine span count
		 */
		private RecyclerView recyclerView;

		/**
		 * Creates a new layout listener with a RecyclerView that must be laid out before the span
		 * count is known
		 */
		public ColumnSpanListener(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		/* (non-Javadoc)
		 * @see android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
		 */
		@SuppressWarnings("deprecation")
		@Override
		public final void onGlobalLayout() {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// The listener removes itself on the first callback, so each zero-width call
				// triggers just one recomputation. removeOnGlobalLayoutListener exists only from
				// API 16.
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
			else {
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}

			// This cast throws unless the RecyclerView still uses a GridLayoutManager when layout
			// completes.
			GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
			lm.setSpanCount(computeSpanCount(spanCount));
		}
	}

	/**
	 * Creates a new grid layout manager with a configured span count
	 */
	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
		this.spanCount = spanCount;
		this.recyclerRef = new WeakReference<RecyclerView>(null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v7.widget.RecyclerView.LayoutManager#onAttachedToWindow(android
	 * .support.v7.widget.RecyclerView)
	 */
	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		// The reference must be set before computeSpanCount, which reads it. It is weak so that
		// this manager does not keep the view alive.
		this.recyclerRef = new WeakReference<RecyclerView>(view);
		this.setSpanCount(computeSpanCount(spanCount));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v7.widget.LinearLayoutManager#onDetachedFromWindow(android.
	 * support.v7.widget.RecyclerView, android.support.v7.widget.RecyclerView.Recycler)
	 */
	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		// Once detached, computeSpanCount returns the stored count unchanged.
		this.recyclerRef = new WeakReference<RecyclerView>(null);
	}

	/**
	 * Computes the span count for the current width of the attached RecyclerView. If the
	 * RecyclerView has not been laid out yet, the span count is recomputed after layout.
	 *
	 * @param spanCount
	 *            The original span count
	 * @return The computed span count
	 */
	protected final int computeSpanCount(int spanCount) {
		RecyclerView recyclerView = recyclerRef.get();

		if (recyclerView == null)
			return spanCount;

		// A width of 0 means the view has not been laid out yet. The stored count is kept and
		// recomputed in onGlobalLayout.
		if (recyclerView.getWidth() == 0) {
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ColumnSpanListener(recyclerView));
			return spanCount;
		}

		Context context = recyclerView.getContext();
		int computedSpanCount = spanCount;

		if (DisplayUtils.isAdaptiveLayout(context)) {
			// pick the span count whose column width is closest to the target column width
			int targetWidth = DisplayUtils.getScreenWidth(context) / spanCount;
			int minDelta = Integer.MAX_VALUE;
			int lastDelta = minDelta;
			int width = recyclerView.getWidth();

			// This tries spanCount up to spanCount + 8 and stops once the delta starts rising
			// again. On ties the smaller count is kept.
			for (int i = 0; i < 9; i++) {
				int nextSpanCount = spanCount + i;
				int delta = Math.abs(width / nextSpanCount - targetWidth);

				if (delta < minDelta) {
					minDelta = delta;
					computedSpanCount = nextSpanCount;
				}
				else if (delta > lastDelta) {
					break;
				}

				lastDelta = delta;
			}
		}
		else {
			recyclerView.getWidth();
		}

		return computedSpanCount;
	}
}
