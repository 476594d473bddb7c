/*
 * Keeps a stack of modal dialogs through a static counter and fragment tags of the form
 * baseDialogFragment_N, where N is the depth. showModal hides the current top dialog, increments
 * the counter and shows the new dialog under the next tag. dismissAllowingStateLoss reads N back
 * from its own tag, resets the counter to N - 1 and reveals the dialog below. Hidden dialogs keep
 * their window but with an invisible decor view, and the hidden flag is saved and restored across
 * re-creation.
 */
package de.alrelix.ui.general;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import de.alrelix.R;

public class BaseDialogFragment extends DialogFragment {

  private static void setTopDialogVisible(FragmentActivity activity, boolean visible) {
    BaseDialogFragment topDialog = getTopDialog(activity);
    if (topDialog != null) {
      topDialog.setDialogHidden(!visible);
    }
  }

  /**
   * Shared by all instances and activities; it equals the tag number of the top dialog, or 0 when
   * none is shown.
   */
  private static int dialogCounter = 0;

  private static String dialogTag(int dialogCounter) {
    return "baseDialogFragment_" + dialogCounter;
  }

  public static BaseDialogFragment getTopDialog(FragmentActivity activity) {
    return getTopDialog(activity, dialogCounter);
  }

  public static BaseDialogFragment getTopDialog(FragmentActivity activity, int dialogCounter) {
    if (activity == null) {
      return null;
    }
    return (BaseDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag(dialogCounter));
  }

  public static void showModal(FragmentActivity activity, BaseDialogFragment baseDialogFragment) {
    setTopDialogVisible(activity, false);
    // Example: with dialogs 1 and 2 open, dialog 2 is hidden, the counter becomes 3 and the new
    // dialog gets the tag baseDialogFragment_3.
    ++dialogCounter;
    baseDialogFragment.show(activity.getSupportFragmentManager(), dialogTag(dialogCounter));
  }

  private int windowAnimationsResId;
  private boolean fullScreen;
  private boolean dialogHidden;
  
  public boolean isFullScreen() {
    return fullScreen;
  }

  private void updateWindowVisibility() {
    Dialog dialog = getDialog();
    if (dialog != null) {
      dialog.getWindow().getDecorView().setVisibility(dialogHidden ? View.INVISIBLE : View.VISIBLE);
    }
  }

  @Override
  public void dismissAllowingStateLoss() {
    // The tag must be the prefix followed by a number, as set by showModal; otherwise getTag or
    // parseInt fails.
    int index = Integer.parseInt(getTag().substring("baseDialogFragment_".length()));
    dialogCounter = index - 1;
    // Runs before the dismissal so that the dialog below becomes visible again.
    setTopDialogVisible(getActivity(), true);
    super.dismissAllowingStateLoss();
  }

  @Override
  public void onDestroyView() {
    // For a retained fragment, clearing the dismiss message stops the destruction of the old
    // dialog from dismissing the fragment.
    if (getDialog() != null && getRetainInstance()) {
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The window exists only once the dialog is shown, so a visibility set earlier is applied
    // here.
    updateWindowVisibility();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("dialogHidden", dialogHidden);
    outState.putInt("windowAnimationsResId", windowAnimationsResId);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (savedInstanceState != null) {
      dialogHidden = savedInstanceState.getBoolean("dialogHidden");
    }
    if (getDialog() != null) {
      // Prohibit dismissing when back button is pressed.
      getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          // Consumes only the release of an uncanceled back press and hands it to
          // handleBackPressed, which subclasses can override.
          if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
            handleBackPressed();
            return true;
          }
          return false;
        }
      });

      // Prohibit dismissing when touching outside.
      getDialog().setCanceledOnTouchOutside(false);
    }
  }

  public void setDialogHidden(boolean dialogHidden) {
    this.dialogHidden = dialogHidden;
    updateWindowVisibility();
  }

  public void setFullScreen(boolean fullScreen) {
    this.fullScreen = fullScreen;
    // setStyle only takes effect if it is called before the dialog is created.
    setStyle(DialogFragment.STYLE_NORMAL, fullScreen ? R.style.DialogFullscreenTheme : R.style.DialogTheme);
  }

  public void setWindowAnimations(int windowAnimationsResId) {
    this.windowAnimationsResId = windowAnimationsResId;
    // getDialog is null until the dialog exists, so this must be called afterwards.
    Window window = getDialog().getWindow();
    window.setWindowAnimations(windowAnimationsResId);
  }

  protected void handleBackPressed() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      activity.onBackPressed();
    }
  }
}
