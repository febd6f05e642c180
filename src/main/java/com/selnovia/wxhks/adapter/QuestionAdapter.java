/*
 * Adapter that shows each Category as one text row, formatting its name and number into a single
 * string.
 */
package com.selnovia.wxhks.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnovia.wxhks.R;
import com.selnovia.wxhks.model.Category;

import v.listview.adapter.ItemAdapter;
import v.listview.adapter.ItemViewHolder;

import java.util.List;

public class QuestionAdapter extends ItemAdapter<Category, Boolean, QuestionAdapter.QuestionViewHolder> {
	/**
	 * The isSelf value and the list go straight to ItemAdapter.
	 */
	public QuestionAdapter(Context context, List objects, boolean isSelf) {
		super(context, objects, isSelf);
	}

	@Override
	public QuestionViewHolder createViewHolder(View convertView) {
		return new QuestionViewHolder(convertView);
	}

	@Override
	public View createView(int type) {
		// The inherited flag picks between the self and regular row layouts for every row.
		return inflater.inflate(flag ? R.layout.item_question_self : R.layout.item_question, null);
	}

	@Override
	public void bindViewHolder(QuestionViewHolder holder, int position) {
		Category item = getItem(position);
		// Fills the title with a string resource taking the category name and number, in that
		// order.
		holder.textView.setText(context.getString(R.string.blank_colon_blank_, item.getName(), item.getNumber()));
	}

	public class QuestionViewHolder extends ItemViewHolder {
		TextView textView;

		public QuestionViewHolder(View convertView) {
			super(convertView);
			textView = (TextView) convertView.findViewById(R.id.title);
		}
	}
}
