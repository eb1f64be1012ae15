/*
 * Shows an add-or-edit form for one hotspot and hands the result to an ItemEditListener. The
 * caller sets listener and item before showing it. onCreateDialog builds an AlertDialog whose
 * buttons are handled by CancelClickListener, DeleteClickListener and SaveClickListener, which
 * read the package-visible form fields. The dialog also listens to its own widgets to hide the
 * password fields, mask or unmask the password, and enable or disable the OK button.
 */
package com.lanmelia.android.hotspotmanager.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanmelia.android.common.Logger;
import com.lanmelia.android.common.TaggedLogger;
import com.lanmelia.android.hotspotmanager.R;
import com.lanmelia.android.hotspotmanager.hotspots.Hotspot;

public class HotspotEditDialog extends DialogFragment implements
        TextWatcher, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = HotspotEditDialog.class.getSimpleName();
    private static final TaggedLogger LOG = new TaggedLogger(TAG);
    /**
     * Must be set before show, because the button listeners call it without a null check.
     */
    ItemEditListener listener;
    /**
     * onCreateDialog reads this as soon as it runs, so it must be set before show; a hotspotId of
     * -1 marks a new hotspot.
     */
    Hotspot item;

    EditText ssidField;
    Spinner securitySpinner;
    private View passwordFields;
    EditText passwordField;
    CheckBox showPasswordBox;
    private AlertDialog dialog;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.trace();
        // Insert mode picks the add title and leaves out the delete button.
        final boolean insert = item.hotspotId == -1L;
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
            .setTitle(insert ? R.string.dialog_tilte_add_hotspot : R.string.dialog_tilte_update_hotspot)
            .setNeutralButton(R.string.dialog_button_cancel,
                    new CancelClickListener(this));
        if (!insert) {
            dialogBuilder.setNegativeButton(R.string.dialog_button_delete,
                    new DeleteClickListener(this));
        }
        dialogBuilder.setPositiveButton(R.string.dialog_button_ok,
                new SaveClickListener(this));
        // inflate the dialog
        final View view = getActivity().getLayoutInflater()
                .inflate(R.layout.wifi_dialog_view, null);
        ssidField = (EditText)view.findViewById(R.id.ssid);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            securitySpinner = (Spinner)view.findViewById(R.id.security_pre_3_0);
        } else {
            securitySpinner = (Spinner)view.findViewById(R.id.security);
        }
        // Only the spinner picked above is made visible; the other keeps the visibility the layout
        // gives it.
        securitySpinner.setVisibility(View.VISIBLE);
        passwordFields = view.findViewById(R.id.password_fields);
        passwordField = (EditText)view.findViewById(R.id.password);
        showPasswordBox =
                (CheckBox)view.findViewById(R.id.show_password);
        // The listeners are attached before the fields are filled, so setText below already calls
        // afterTextChanged. updateSaveButton then does nothing, because dialog is only assigned at
        // the end of this method.
        passwordField.addTextChangedListener(this);
        securitySpinner.setOnItemSelectedListener(this);
        showPasswordBox.setOnCheckedChangeListener(this);
        // populate the view with data from the click
        ssidField.setText(item.ssid);
        // The spinner position is the encryptionType itself. HotspotItemView indexes its name
        // arrays with it and SaveClickListener stores the selected position back, so the spinner
        // entries and those arrays are read in one order.
        securitySpinner.setSelection(item.encryptionType);
        passwordField.setText(item.password);
        showPasswordBox.setChecked(item.showPassword);
        // security type 0 needs no password
        passwordFields.setVisibility(
                item.encryptionType == 0
                    ? View.GONE : View.VISIBLE);
        // Needed because setChecked above calls onCheckedChanged only when the value differs from
        // the box's current state, so the masking for the loaded value is applied here directly.
        updatePasswordInputType();
        dialogBuilder.setView(view);
        dialog = dialogBuilder.create();
        return dialog;
    }

    /**
     * Reads the spinner's own position: type 0 hides the password fields and any other type shows
     * them. The OK button is checked again because its rule depends on the type.
     */
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        passwordFields.setVisibility(
                (securitySpinner.getSelectedItemPosition() == 0)
                        ? View.GONE : View.VISIBLE);

        updateSaveButton();
    }

    public void onNothingSelected(AdapterView parent) { }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == showPasswordBox) {
            updatePasswordInputType();
        }
    }

    /**
     * Unchecked masks the password and checked shows it as plain text; both keep TYPE_CLASS_TEXT.
     */
    private void updatePasswordInputType() {
        if (!showPasswordBox.isChecked()) {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    @Override
    public void afterTextChanged(Editable editable) {
        updateSaveButton();
    }

    /**
     * Enables OK for security type 0; for any other type it needs a password of at least 8
     * characters. For example, "abc1234" (7 characters) disables OK and "abc12345" (8 characters)
     * enables it.
     */
    private void updateSaveButton() {
        // AlertDialog.getButton gives null until the dialog is shown, so calls made before that
        // are skipped.
        if (dialog != null && dialog.isShowing()) {
            Button button;
            boolean enable;
            if (securitySpinner.getSelectedItemPosition() == 0) {
                button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                enable = true;
            } else {
                button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                enable = passwordField.getText().length() >= 8;
            }
            button.setEnabled(enable);
        }
    }
}
