package com.lantazo.wallet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lantazo.ringagent.R;
import com.lantazo.widgets.PinEntryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import start.AppTestRunner;

/** Creating the wallet PIN: a first entry, then the same PIN again to confirm it. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class WalletPinLoginActivityTest {
    @Test
    public void aFirstEntryLeftOnAnEarlierVisitIsNotTakenForTheConfirmation() {
        Activity first = Robolectric.buildActivity(WalletPinLoginActivity.class).setup().get();
        enter(first, "1234");
        first.finish(); // the user goes back before confirming

        Activity again = Robolectric.buildActivity(WalletPinLoginActivity.class).setup().get();
        enter(again, "1234");
        assertEquals("Please Confirm your Pin", ((TextView) again.findViewById(R.id.enterPinTV)).getText().toString());
    }

    /** Types the PIN into the screen's PIN cells and presses Done. */
    private static void enter(Activity screen, String pin) {
        PinEntryView cells = screen.findViewById(R.id.walletLocalPasswordView);
        cells.setText(pin);
        for (int i = 0; i < ((ViewGroup) cells).getChildCount(); i++)
            if (((ViewGroup) cells).getChildAt(i) instanceof EditText)
                ((EditText) ((ViewGroup) cells).getChildAt(i)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }
}
