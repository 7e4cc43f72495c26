package com.lannolia.power_su.fragment.dialogFragment;

import android.app.DialogFragment;

/**
 * The delay unit dialog; the delay screen picks the unit with its own buttons.
 */
public class DelayUnitDialogFragment extends DialogFragment {
}
