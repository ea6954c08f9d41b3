/*
 * Static BigDecimal helpers for the keypad's four operations and for rounding a result; each
 * method keeps no state and returns a new value.
 */
package big.joker.cameracalculator;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The keypad's arithmetic.
 */
public class BaseCalculate {

    public static BigDecimal add(BigDecimal a, BigDecimal b) {
        return a.add(b);
    }

    public static BigDecimal sub(BigDecimal a, BigDecimal b) {
        return a.subtract(b);
    }

    public static BigDecimal mul(BigDecimal a, BigDecimal b) {
        return a.multiply(b);
    }

    public static BigDecimal div(BigDecimal a, BigDecimal b, int scale) {
        // Rounds half up at the given scale, so 1/3 at scale 2 gives 0.33; a zero divisor throws
        // ArithmeticException.
        return a.divide(b, scale, RoundingMode.HALF_UP);
    }

    /**
     * A double, so its String always holds a '.': 5 gives 5.0.
     */
    public static double round(BigDecimal value, int scale) {
        // Rounds before converting, so 2.345 at scale 2 gives 2.35.
        return value.setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
