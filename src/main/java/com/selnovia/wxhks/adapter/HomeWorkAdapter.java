/*
 * Shows HomeWork items as single-line text rows, using ItemAdapter's row recycling. createView
 * inflates a row, createViewHolder looks up its title once, and bindViewHolder fills that title
 * for each position.
 */
package com.selnovia.wxhks.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnovia.wxhks.R;
import com.selnovia.wxhks.model.HomeWork;

import v.listview.adapter.ItemAdapter;
import v.listview.adapter.ItemViewHolder;

import java.util.List;

/**
 * List adapter for HomeWork rows. The boolean is handed to ItemAdapter as isSubmit.
 */
public class HomeWorkAdapter extends ItemAdapter<HomeWork, Boolean, HomeWorkAdapter.HomeWorkViewHolder> {

	/**
	 * The list is raw, so elements must be HomeWork for getItem to return them.
	 */
	public HomeWorkAdapter(Context context, List objects, boolean isSubmit) {
		super(context, objects, isSubmit);
	}

	@Override
	public HomeWorkViewHolder createViewHolder(View convertView) {
		return new HomeWorkViewHolder(convertView);
	}

	@Override
	public View createView(int type) {
		// Inflating with a null parent drops the layout parameters of the row's root view.
		return inflater.inflate(R.layout.item_simple_course, null);
	}

	@Override
	public void bindViewHolder(HomeWorkViewHolder holder, int position) {
		HomeWork item = getItem(position);
		// When flag is set, the row shows the name and the homework number through
		// blank_colon_blank_. Otherwise it shows the name alone.
		if (flag)
			holder.textView.setText(context.getString(R.string.blank_colon_blank_, item.getName(), item.getHomeWorkNum()));
		else
			holder.textView.setText(item.getName());
	}

	public class HomeWorkViewHolder extends ItemViewHolder {
		TextView textView;

		public HomeWorkViewHolder(View convertView) {
			super(convertView);
			// The layout must have a TextView with id title, or this cast fails.
			textView = (TextView) convertView.findViewById(R.id.title);
		}
	}
}
