/*
 * Stores no fields: the constructor receives the row view and keeps nothing from it.
 */
package v.listview.adapter;

import android.view.View;

/**
 * Holds one row's views; ItemAdapter keeps it as the row view's tag.
 */
public class ItemViewHolder {

    public ItemViewHolder(View itemView) {
    }
}
