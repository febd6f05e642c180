/*
 * Gives subclasses BaseAdapter's row-recycling pattern: getView builds a row and its holder only
 * for a fresh row, stores the holder in the view's tag, and binds the row on every call.
 */
package v.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of T. A row view is made once by createView, its holder by
 * createViewHolder, and every showing binds through bindViewHolder. flag carries the optional third
 * constructor argument (a mode, or the owning fragment).
 */
public abstract class ItemAdapter<T, F, VH extends ItemViewHolder> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> data;
    protected F flag;

    public ItemAdapter(Context context, List<T> data) {
        this(context, data, null);
    }

    public ItemAdapter(Context context, List<T> data, F flag) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list is replaced by an empty one, so getCount always has a list to count.
        this.data = data == null ? new ArrayList<T>() : data;
        this.flag = flag;
    }

    public abstract View createView(int type);

    public abstract VH createViewHolder(View itemView);

    public abstract void bindViewHolder(VH holder, int position);

    /**
     * Shows the given list (kept by reference, not copied); null shows nothing.
     */
    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        // The list is redrawn at once, but later edits to the same list need the caller to call
        // notifyDataSetChanged.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when the list shifts.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            // The view type is 0 unless getItemViewType is overridden; with more than one type,
            // getViewTypeCount must match so recycled rows fit their position.
            convertView = createView(getItemViewType(position));
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder set at its creation, so createViewHolder runs once
            // per row view.
            holder = (VH) convertView.getTag();
        }
        bindViewHolder(holder, position);
        return convertView;
    }
}
