/*
 * Drives two custom views inside a Robolectric activity and checks what they report to their
 * listeners. The picker test opens an option dialog that starts on index 1, scrolls its wheel, and
 * reads the index handed to the confirm listener. The PIN test types digits into the view's last
 * child field and records every callback, so the list of reports shows when a full code is
 * announced and when losing a digit triggers onCancelled.
 */
package com.velranor.velranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.velranor.velranor.view.OptionPickerDialog;
import com.velranor.velranor.view.PINView;
import com.velranor.velranor.view.WheelPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.parking.json.ResultCallback;

/** The option picker's confirmed index and the PIN entry's reports. */
@RunWith(RobolectricTestRunner.class)
public class PickerAndPinTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void pickerConfirmsTheIndexTheWheelWasScrolledTo() {
        // A one-element array lets the lambda write the confirmed index; -1 means the listener has
        // not fired.
        final int[] confirmed = {-1};
        OptionPickerDialog dialog = new OptionPickerDialog(activity, "Brand",
                new ArrayList<>(Arrays.asList("A", "B", "C", "D", "E")), false, 1);
        dialog.setOnConfirmListener(index -> confirmed[0] = index);
        dialog.show();

        WheelPickerView wheel = dialog.findViewById(R.id.option_picker_view);
        // The wheel starts on "B", index 1 of the list, which matches the constructor's last
        // argument.
        assertEquals("B", wheel.getCurrentItem());
        wheel.scrollToIndex(3, false);
        dialog.findViewById(R.id.btn_confirm).performClick();

        assertEquals(3, confirmed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pinReportsTheCodeOnlyOnceTheLastDigitIsTyped() {
        PINView pin = new PINView(activity, null);
        pin.setup();
        final List<String> reports = new ArrayList<>();
        pin.setOnPINViewChangedListener(new ResultCallback() {
            @Override
            public void onResult(String code) {
                reports.add(code);
            }

            @Override
            public void onCancelled() {
                reports.add("incomplete");
            }
        });
        // The text field is the view's last child, and digits are appended to it one at a time, as
        // typing would add them.
        EditText input = (EditText) pin.getChildAt(pin.getChildCount() - 1);

        for (char digit : "12345".toCharArray()) {
            input.append(String.valueOf(digit));
        }
        // Five digits produce no report yet.
        assertTrue(reports.isEmpty());
        input.append("6");
        input.append("7");
        // The sixth digit completes the code and it is reported once; the seventh adds no second
        // report, so the code stays at six digits.
        assertEquals(Arrays.asList("123456"), reports);

        // Deleting the character between offsets 5 and 6 leaves five digits, which adds exactly
        // one onCancelled report.
        input.getText().delete(5, 6);
        assertEquals(Arrays.asList("123456", "incomplete"), reports);
    }
}
