/*
 * A button that opens a single-choice dialog when tapped. Callers set the values, selected index,
 * position and hosting fragment through the setters before the first tap. showDialog passes these,
 * with the button text as the dialog title, to SingleSelectDialogFragment. The pick goes to the
 * target fragment as SingleSelectDialogFragment.Listener, not to this view. The button does not
 * update its own selection, so the caller must call setSelectedLabelIndex again for the next
 * opening to show the new choice.
 */
package de.alrelix.ui.general;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class SingleSelectionList extends Button {
    private String[] values;
    /**
     * An index into values that is preselected when the dialog opens; it stays 0 until it is set.
     */
    private int selectedLabelIndex;
    /**
     * Passed through the dialog untouched and returned to the listener with the picked index.
     */
    private int position;
    private Fragment targetFragment;

    public SingleSelectionList(final Context context) {
        super(context);
        setupClickListener();
    }

    public SingleSelectionList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public SingleSelectionList(Context context, AttributeSet attrs, int defStyle) {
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
        final SingleSelectDialogFragment singleSelectDialogFragment = SingleSelectDialogFragment.newInstance(getName(),
                values, selectedLabelIndex, position);
        // Uses the target fragment's child fragment manager, so the dialog's getParentFragment is
        // targetFragment. setTargetFragment must be called before the first tap.
        singleSelectDialogFragment.show(targetFragment.getChildFragmentManager(), null);
    }

    /**
     * @see android.widget.Button#getText()
     */
    public String getName() {
        // The button label also serves as the dialog title.
        return getText().toString();
    }

    /**
     * @see android.widget.Button#setText(CharSequence)
     */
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
     * Sets the index of the selected label.
     */
    public void setSelectedLabelIndex(final int selectedLabelIndex) {
        this.selectedLabelIndex = selectedLabelIndex;
    }

    /**
     * Sets the {@link android.support.v4.app.Fragment} that will display the {@link SingleSelectDialogFragment}.
     */
    public void setTargetFragment(final Fragment targetFragment) {
        this.targetFragment = targetFragment;
    }

    public void setValues(final String[] values) {
        this.values = values;
    }
}
