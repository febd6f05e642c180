/*
 * Shows the names from the data list on one NumberPicker wheel and remembers the confirmed index
 * in selected, which becomes the starting row of the next show. setData keeps selected inside the
 * new list, and show returns without a dialog when the list is empty. The listener's second and
 * third arguments are always 0.
 */
package widget.picker;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.app.AlertDialog;
import android.widget.NumberPicker;

import com.selnovia.common.model.School;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog with one wheel of school names. OK reports the chosen position as
 * onSelected(position, 0, 0).
 */
public class SchoolPicker<T extends School> {

    public interface OnSchoolSelectedListener {
        void onSelected(int position, int options2, int options3);
    }

    private final Context context;
    /**
     * Never null: setData replaces null with an empty list.
     */
    private List<T> data = new ArrayList<>();
    private String title;
    private boolean cancelable = true;
    private boolean cyclic;
    private boolean showDivider = true;
    /**
     * Index into data of the last school confirmed with OK; 0 until then.
     */
    private int selected;
    private OnSchoolSelectedListener listener;

    public SchoolPicker(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        // Reset only when out of range. For example, selected 5 with a new list of 3 becomes 0,
        // while a longer list keeps index 5 even if it now names another school.
        if (selected >= this.data.size()) selected = 0;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Whether the wheel wraps around from the last school to the first.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /**
     * Whether lines mark the selected row (they can be hidden from Android 10 on).
     */
    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setOnSelectedListener(OnSchoolSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the wheel on the last chosen school; with no schools nothing shows.
     */
    public void show() {
        // The guard also keeps the wheel from being built with a maximum of -1, below its minimum
        // of 0.
        if (data.isEmpty()) return;
        String[] names = new String[data.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = data.get(i).getName();
        }
        final NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        // Displayed values need exactly max - min + 1 entries, which names has.
        wheel.setDisplayedValues(names);
        // Always within the list, because setData resets it when the list shrinks.
        wheel.setValue(selected);
        wheel.setWrapSelectorWheel(cyclic);
        // Blocks focus from the wheel's inner text field, so no keyboard opens and names cannot be
        // typed in.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // setSelectionDividerHeight exists only from API 29 (Android 10), so older devices always
        // show the lines.
        if (!showDivider && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setSelectionDividerHeight(0);
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(wheel)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Updated only on OK; cancelling keeps the previous choice for the next
                        // show.
                        selected = wheel.getValue();
                        if (listener != null) {
                            listener.onSelected(selected, 0, 0);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }
}
