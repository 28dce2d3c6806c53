/*
 * Checks trimmed text from form fields, setting or clearing each field's error, plus static
 * helpers that turn a null String or Boolean into empty text or false.
 */
package com.app.playdate.utility;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

/**
 * Field validators mark a bad field with an error and answer false.
 */
public class InputValidator {
    private static final int MIN_PASSWORD_LENGTH = 6;
    private Context context;

    public InputValidator(Context context) {
        this.context = context;
    }

    public static String validateString(String value) {
        return value == null ? "" : value;
    }

    public static boolean validateBooelan(Boolean value) {
        return value != null && value;
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    private static boolean check(EditText field, boolean valid, String error) {
        // A passing check clears any earlier error on the field, so validating again removes stale
        // messages.
        field.setError(valid ? null : error);
        return valid;
    }

    public boolean validateStringPresence(EditText field) {
        return check(field, text(field).length() > 0, "This field is required");
    }

    public boolean validateEmail(EditText field) {
        // Presence runs first and short-circuits, so an empty field shows the required message,
        // not the email one.
        return validateStringPresence(field) && check(field, Patterns.EMAIL_ADDRESS.matcher(text(field)).matches(), "Enter a valid email address");
    }

    public boolean validateUsername(EditText field) {
        // 3 to 30 characters from letters, digits, underscore and dot: "ab" fails on length, "a b
        // c" on the spaces.
        return validateStringPresence(field) && check(field, text(field).matches("[A-Za-z0-9_.]{3,30}"), "Use 3 to 30 letters, digits, _ or .");
    }

    public boolean validatePasswordLength(EditText field) {
        // Counted after trimming, so "  abc  " has 3 characters and fails.
        return check(field, text(field).length() >= MIN_PASSWORD_LENGTH, "Password must have at least " + MIN_PASSWORD_LENGTH + " characters");
    }

    public boolean validateConfirmPasswordMatch(EditText password, EditText confirm) {
        // The error goes on the confirm field; comparison is exact and case-sensitive after
        // trimming.
        return check(confirm, text(password).equals(text(confirm)), "Passwords do not match");
    }

    public boolean validateNewPassword(EditText oldPassword, EditText newPassword) {
        // Passes only when old and new differ after trimming; the error goes on the new field.
        return check(newPassword, !text(oldPassword).equals(text(newPassword)), "New password must differ from the old one");
    }
}
