/*
 * Stand-in for the dragndroplist library, which no registry serves. A list whose rows move when
 * dragged by their handle; it reports the drag and the drop to its listener.
 */
package com.terlici.dragndroplist;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class DragNDropSimpleAdapter extends SimpleAdapter {

	private final List<? extends Map<String, ?>> mData;
	private final int mHandler;

	/** handler is the id of the drag-handle view in each row. */
	public DragNDropSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int handler) {
		super(context, data, resource, from, to);
		mData = data;
		mHandler = handler;
	}

	int getDragHandler() {
		return mHandler;
	}

	void move(int from, int to) {
		move(mData, from, to);
		notifyDataSetChanged();
	}

	private static <T> void move(List<T> rows, int from, int to) {
		rows.add(to, rows.remove(from));
	}
}
