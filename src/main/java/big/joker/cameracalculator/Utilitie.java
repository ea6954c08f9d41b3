/*
 * Two public static, non-final String fields, so any code can read or reassign them.
 */
package big.joker.cameracalculator;

/**
 * Ad ids: the Audience Network banner placement (CamCalActivity) and the AdMob banner unit
 * (Simplecalculator). Placeholders; the real ids go here before a release.
 */
public class Utilitie {

    public static String fb_banner = "YOUR_PLACEMENT_ID";
    public static String admobbanner = "YOUR_AD_UNIT_ID";
}
