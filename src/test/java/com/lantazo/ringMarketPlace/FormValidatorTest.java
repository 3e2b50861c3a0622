/*
 * Checks FormValidator's hasText and isEmailAddress on EditText fields made in a Robolectric
 * application. A false result must leave an error text on the field, and a true one must leave its
 * error null.
 */
package com.lantazo.ringMarketPlace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The marketplace forms' field checks: what they refuse and the error each field then shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35)
public class FormValidatorTest {
    /**
     * Each field is a fresh EditText with no error, so any error seen afterwards was set by the
     * validator call.
     */
    private EditText field(String text) {
        EditText e = new EditText(RuntimeEnvironment.getApplication());
        e.setText(text);
        return e;
    }

    @Test
    public void blanksAreNoText() {
        // Three spaces count as empty, so the field is refused with the "required" error.
        EditText e = field("   ");
        assertFalse(FormValidator.hasText(e));
        assertEquals("required", e.getError().toString());
    }

    @Test
    public void aRequiredFieldMustMatchAndClearsAnOldError() {
        EditText bad = field("someone@");
        assertFalse(FormValidator.isEmailAddress(bad, true));
        assertEquals("invalid email", bad.getError().toString());
        // Surrounding spaces are accepted, and the earlier "invalid email" error is removed (null)
        // once the check passes.
        bad.setText(" someone@example.com ");
        assertTrue(FormValidator.isEmailAddress(bad, true));
        assertNull(bad.getError());
    }

    @Test
    public void anOptionalFieldIsNotChecked() {
        EditText e = field("not an address");
        // With required false the text is accepted unchecked and no error is set, even though it
        // is not an address.
        assertTrue(FormValidator.isEmailAddress(e, false));
        assertNull(e.getError());
    }
}
