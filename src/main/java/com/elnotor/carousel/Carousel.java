package com.elnotor.carousel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * Horizontal carousel built on Gallery. The item under the centre is the selected one and is
 * drawn last, side items get the unselected alpha, and each child can be moved in 3D by a
 * ChildStaticTransformationListener through a Camera. Item clicks reach the OnItemClickListener
 * with the adapter position, as in Gallery.
 */
public class Carousel extends Gallery {

	/**
	 * Moves one child in 3D. The camera starts clean for every child; its matrix is applied around
	 * the child's centre when the method returns true.
	 */
	public interface ChildStaticTransformationListener {
		public boolean setChildStaticTransformation(View child, Camera camera);
	}

	/**
	 * Told each time another item comes to the centre, while scrolling too, and once after the
	 * first layout of an adapter.
	 */
	public interface OnItemSelectionUpdatedListener {
		public void onItemSelectionUpdated(AdapterView<?> parent, View view, int position);
	}

	private final Camera mCamera = new Camera();
	private ChildStaticTransformationListener mTransformationListener;
	private OnItemSelectionUpdatedListener mOnItemSelectionUpdatedListener;
	// last position given to mOnItemSelectionUpdatedListener
	private int mUpdatedPosition = INVALID_POSITION;
	private float mScrollSpeed = 1.0f;

	public Carousel(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public Carousel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	/**
	 * The x coordinate of the carousel centre in its own coordinates, the same space as a child's
	 * getLeft().
	 */
	public int getCenterOfCarousel() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	public void setTransformationListener(ChildStaticTransformationListener listener) {
		mTransformationListener = listener;
		invalidate();
	}

	public void setOnItemSelectionUpdatedListener(OnItemSelectionUpdatedListener listener) {
		mOnItemSelectionUpdatedListener = listener;
	}

	/**
	 * Flings go at this share of the finger's speed (0.75 = three quarters).
	 */
	public void setScrollSpeed(float scrollSpeed) {
		mScrollSpeed = scrollSpeed;
	}

	/**
	 * A style number of the carousel. This carousel has one look only, so the value changes
	 * nothing.
	 */
	public void setType(int type) {
	}

	/**
	 * Gallery stops at the ends without a bounce, so only false is honoured.
	 */
	public void setOverScrollBounceEnabled(boolean enabled) {
	}

	/**
	 * The carousel stops at the first and last item: the adapters keep one
	 * view per position, so a position cannot be shown twice as a wrap-around would need.
	 */
	public void setInfiniteScrollEnabled(boolean enabled) {
	}

	/**
	 * Items always keep the adapter order, so only false is honoured.
	 */
	public void setItemRearrangeEnabled(boolean enabled) {
	}

	/**
	 * The adapter is wrapped so that the views it returns get Gallery layout params (Gallery
	 * rejects others); the callers' adapters give their views FrameLayout or RelativeLayout params.
	 */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		mUpdatedPosition = INVALID_POSITION;
		super.setAdapter(adapter != null ? new ItemAdapter(adapter) : null);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Gallery clears t and sets the alpha: 1 for the centre child, the unselected alpha for the
		// others.
		super.getChildStaticTransformation(child, t);
		if (mTransformationListener != null) {
			mCamera.save();
			if (mTransformationListener.setChildStaticTransformation(child, mCamera)) {
				final Matrix matrix = t.getMatrix();
				mCamera.getMatrix(matrix);
				// The camera projects around the origin; put the origin at the child's centre.
				final float halfWidth = child.getWidth() / 2.0f;
				final float halfHeight = child.getHeight() / 2.0f;
				matrix.preTranslate(-halfWidth, -halfHeight);
				matrix.postTranslate(halfWidth, halfHeight);
			}
			mCamera.restore();
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return super.onFling(e1, e2, velocityX * mScrollSpeed, velocityY);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// a new adapter, new data or setSelection
		updateSelection();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Gallery calls this after each scroll step, once it has selected the child in the centre.
		super.onScrollChanged(l, t, oldl, oldt);
		updateSelection();
	}

	private void updateSelection() {
		final int position = getSelectedItemPosition();
		if (position != INVALID_POSITION && position != mUpdatedPosition) {
			mUpdatedPosition = position;
			if (mOnItemSelectionUpdatedListener != null) {
				mOnItemSelectionUpdatedListener.onItemSelectionUpdated(this, getSelectedView(), position);
			}
		}
	}

	/**
	 * Passes everything to the caller's adapter and turns foreign layout params of its views into
	 * Gallery layout params of the same size.
	 */
	private static class ItemAdapter implements SpinnerAdapter {
		private final SpinnerAdapter mAdapter;

		public ItemAdapter(SpinnerAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view = mAdapter.getView(position, convertView, parent);
			final ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params != null && !(params instanceof Gallery.LayoutParams)) {
				view.setLayoutParams(new Gallery.LayoutParams(params));
			}
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return mAdapter.getDropDownView(position, convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
