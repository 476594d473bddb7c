package de.alrelix.ui.category;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.alrelix.R;
import de.alrelix.ui.general.MultiSelectionList;
import de.alrelix.ui.general.SingleSelectDialogFragment;

/**
 * A selection that is shown as a {@link MultiSelectionList}, or as a text
 * with one check box per value if there are few enough values.
 */
public class FlexibleListSelection extends LinearLayout {

    /**
     * Name of this list for user interface purposes.
     */
    private String name;

    /**
     * Values of this list, that is the various items that can be selected.
     */
    private String[] values;

    /**
     * Flags indicating which value is selected.
     */
    private boolean[] checkedValues;

    /**
     * Maximum number of values shown as check boxes. With more values, or a
     * limit of one or less, a {@link MultiSelectionList} is shown instead.
     */
    private int columns;

    private Fragment targetFragment;
    private int position;

    private LayoutInflater inflater;

    public FlexibleListSelection(Context context) {
        super(context);

        readAttributes(context, null);
    }

    public FlexibleListSelection(Context context, AttributeSet attrSet) {
        super(context, attrSet);

        readAttributes(context, attrSet);
    }

    public FlexibleListSelection(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);

        readAttributes(context, attrSet);
    }

    /**
     * index is captured per box, so each box reports its own position in values.
     */
    private void addCheckBox(final int index) {
        CheckBox checkBox = (CheckBox)inflater.inflate(R.layout.view_quick_list_item,
                this, false);
        checkBox.setText(values[index]);
        // checkedValues must be at least as long as values.
        checkBox.setChecked(checkedValues[index]);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyIndexSelected(index);
            }
        });

        addView(checkBox);
    }

    private void addCheckBoxes() {
        for (int i = 0; i < values.length; i++) {
            addCheckBox(i);
        }
    }

    private void addMultiSelectionList() {
        MultiSelectionList multiSelectionList = (MultiSelectionList)inflater.inflate(
                R.layout.view_category_filter_compact_item, this, false);
        multiSelectionList.setName(name);
        multiSelectionList.setCheckedValues(checkedValues);
        multiSelectionList.setTargetFragment(targetFragment);
        multiSelectionList.setValues(values);
        multiSelectionList.setPosition(position);
        addView(multiSelectionList);
    }

    private void addTextSummary() {
        TextView filterText = (TextView)inflater.inflate(
            R.layout.view_category_filter_text, this, false);
        filterText.setText(name);
        addView(filterText);

        addCheckBoxes();
    }

    /**
     * Rebuilds the child views as check boxes or as a multi selection list.
     */
    private void refreshViews() {
        removeAllViews();

        if (values != null) {
            // With columns 4, three values become check boxes and five become a list. With the
            // default of 0, a list is always shown.
            if (columns <= 1 || values.length > columns) {
                addMultiSelectionList();
            } else {
                addTextSummary();
            }
        }
    }

    private void readAttributes(Context context, AttributeSet attrSet) {
        inflater = LayoutInflater.from(context);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrSet,
                R.styleable.FlexibleListSelection, 0, 0);
        try {
            // Defaults to 0 when unset, which always selects the multi selection list.
            columns = a.getInt(R.styleable.FlexibleListSelection_columns, 0);
        } finally {
            a.recycle();
        }

        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Notifies the target fragment about the new selection.
     */
    private void notifyIndexSelected(int index) {
        // targetFragment must be non-null and implement SingleSelectDialogFragment.Listener, or
        // this call throws.
        SingleSelectDialogFragment.Listener listener =
                (SingleSelectDialogFragment.Listener)targetFragment;
        // The index is passed back together with the position set by setPosition, so the fragment
        // can tell which selection changed.
        listener.onIndexSelected(index, position);
    }

    public String getName() {
        return name;
    }

    /**
     * Each call rebuilds all views, so setting both the name and the values rebuilds twice.
     */
    public void setName(String name) {
        this.name = name;
        refreshViews();
    }

    /**
     * setPosition and setTargetFragment do not rebuild. They must precede setName or setValues,
     * because the multi selection list copies them when it is built.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setTargetFragment(Fragment targetFragment) {
        this.targetFragment = targetFragment;
    }

    public void setValues(String[] values, boolean[] checkedValues) {
        this.values = values;
        this.checkedValues = checkedValues;
        refreshViews();
    }

}
