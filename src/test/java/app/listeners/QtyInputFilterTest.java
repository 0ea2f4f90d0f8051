package app.listeners;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.text.InputFilter;

@RunWith(RobolectricTestRunner.class)
public class QtyInputFilterTest {
    @Test
    public void quantityFieldTakesNoMoreTypingOnceItHoldsMoreThanOneDecimal() {
        EditText qty = new EditText(RuntimeEnvironment.getApplication());
        qty.setFilters(new InputFilter[]{new QtyInputFilter()});
        qty.setText("12.5");
        assertEquals("12.5", qty.getText().toString());
        qty.setText("1.25");
        qty.append("7");
        assertEquals("1.25", qty.getText().toString());
    }
}
