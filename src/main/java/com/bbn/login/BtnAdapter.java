/*
 * Fills an AdapterView with one btn_item cell per string in the array, writing that string into
 * the cell's button1 TextView. Position is also the item id, and getItem returns the string at
 * that index.
 */
package com.bbn.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bbn.lock.R;

public class BtnAdapter extends BaseAdapter {

	private Context context;
	private String values[];

	public BtnAdapter(Context context, String values[]) {
		this.context = context;
		this.values = values;
	}

	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public Object getItem(int position) {
		return values[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused and only a missing one is inflated. The text is set on every
		// call because a reused cell still shows its old label.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.btn_item, parent, false);
		((TextView) convertView.findViewById(R.id.button1)).setText(values[position]);
		return convertView;
	}
}
