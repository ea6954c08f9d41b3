/*
 * Wraps the result TextView: setText evaluates its text with EvalEx and shows the value, falling
 * back to the raw text.
 */
package big.joker.cameracalculator;

import android.app.Activity;
import android.widget.TextView;

import com.udojava.evalex.Expression;

/**
 * The voice result line of simple_activity (tv_result).
 */
public class Calculator {

    private final TextView result;

    public Calculator(Activity activity) {
        result = activity.findViewById(R.id.tv_result);
    }

    /**
     * Shows the value of the expression as a plain number. Text that does not evaluate, such as ""
     * or "Error...", is shown as it is.
     */
    public void setText(String text) {
        try {
            // toPlainString never uses an exponent, unlike BigDecimal's toString, which can give
            // forms such as 5E+5.
            result.setText(new Expression(text).eval().toPlainString());
        } catch (Exception e) {
            result.setText(text);
        }
    }
}
