/*
 * A button that opens a multi-choice dialog when tapped. Callers set the values, checked flags,
 * position and hosting fragment through the setters before the first tap. showDialog passes these,
 * with the button text as the dialog title, to MultiSelectDialogFragment. The choice goes to the
 * target fragment as MultiSelectDialogFragment.Listener, not to this view.
 */
package de.alrelix.ui.general;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class MultiSelectionList extends Button {
    /**
     * values and checkedValues are handed to the dialog together as the item labels and their
     * initial checks, index by index.
     */
    private String[] values;
    private boolean[] checkedValues;
    private Fragment targetFragment;
    private int position;

    public MultiSelectionList(final Context context) {
        super(context);
        setupClickListener();
    }

    public MultiSelectionList(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public MultiSelectionList(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setupClickListener();
    }

    private void setupClickListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    private void showDialog() {
        final MultiSelectDialogFragment multiSelectDialogFragment = MultiSelectDialogFragment.newInstance(getName(),
                values, checkedValues, position);
        // Uses the target fragment's child fragment manager, so the dialog's getParentFragment is
        // targetFragment and receives the result. setTargetFragment must be called before the
        // first tap.
        multiSelectDialogFragment.show(targetFragment.getChildFragmentManager(), null);
    }

    public String getName() {
        // The button label also serves as the dialog title.
        return getText().toString();
    }

    public void setCheckedValues(final boolean[] checkedValues) {
        this.checkedValues = checkedValues;
    }

    public void setName(String name) {
        setText(name);
    }

    /**
     * Sets the position that is passed back to the listener together with the selected index.
     */
    public void setPosition(final int position) {
        this.position = position;
    }

    /**
     * Sets the {@link android.support.v4.app.Fragment} that will display the {@link de.alrelix.ui.general.MultiSelectDialogFragment}.
     */
    public void setTargetFragment(final Fragment targetFragment) {
        this.targetFragment = targetFragment;
    }

    public void setValues(final String[] values) {
        this.values = values;
    }
}
