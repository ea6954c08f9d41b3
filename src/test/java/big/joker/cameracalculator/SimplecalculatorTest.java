/*
 * Robolectric tests for the keypad and voice calculator. press maps each character of a string to
 * a button through its position in names and clicks the buttons in order. say clicks the voice
 * button, checks that a speech-recognition intent started, and sends the phrase back as the first
 * result. The tests cover left-to-right evaluation, rounding, the edit keys, spoken output, voice
 * phrases with number words, lac and percent, and the banner.
 */
package big.joker.cameracalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SimplecalculatorTest {

    private Simplecalculator activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Simplecalculator.class).setup().get();
    }

    private void press(String keys) {
        // names and ids must stay in the same order, because a character's index in names picks
        // its button.
        String names = "0123456789+-*/=.";
        int[] ids = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
                R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn_add, R.id.btn_sub, R.id.btn_mul,
                R.id.btn_div, R.id.btn_equal, R.id.btn_point};
        for (char key : keys.toCharArray()) {
            // A character that is not in names gives index -1, which throws
            // ArrayIndexOutOfBoundsException.
            activity.findViewById(ids[names.indexOf(key)]).performClick();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void say(String phrase) {
        activity.findViewById(R.id.btn_voice).performClick();
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(phrase, "other")));
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK, heard);
    }

    @Test
    public void keysComputeAndShowTheResultLine() {
        press("12+3");
        // While an operand is being typed, tv_show holds only that operand and text_secondary
        // holds the whole input, with spaces around operators.
        assertEquals("3", text(R.id.tv_show));
        assertEquals("12 + 3", text(R.id.text_secondary));
        press("=");
        assertEquals("15", text(R.id.tv_show));
        // After = both lines show the result.
        assertEquals("15", text(R.id.text_secondary));
    }

    @Test
    public void operatorsRunLeftToRight() {
        press("2+3*");
        // There is no precedence: 2+3 becomes 5 as soon as * is pressed, and then 5*4 = 20.
        assertEquals("5*", text(R.id.tv_show));
        press("4=");
        assertEquals("20", text(R.id.tv_show));
    }

    @Test
    public void leadingMinusStartsANegativeNumber() {
        // A minus on an empty display starts a negative number: -5-2 = -7.
        press("-5-2=");
        assertEquals("-7", text(R.id.tv_show));
    }

    @Test
    public void divisionRoundsToTwoPlacesAndByZeroShowsNothing() {
        press("1/3=");
        // 1/3 rounded half up to two places gives 0.33.
        assertEquals("0.33", text(R.id.tv_show));
        press("8/0=");
        // Dividing by zero clears both lines instead of showing an error.
        assertEquals("", text(R.id.tv_show));
        assertEquals("", text(R.id.text_secondary));
    }

    @Test
    public void secondPointInANumberIsIgnored() {
        // A second point in the same number is dropped.
        press("1..5");
        assertEquals("1.5", text(R.id.tv_show));
    }

    @Test
    public void clearDeletesTheLastCharacterAndALongPressClearsAll() {
        press("12.");
        // A click removes one character, so 12. becomes 12.
        activity.findViewById(R.id.btn_clear).performClick();
        assertEquals("12", text(R.id.tv_show));
        press(".5");
        assertEquals("12.5", text(R.id.tv_show));
        press("+3");
        // A long press clears everything, including the pending +, so 4= then gives 4.
        activity.findViewById(R.id.btn_clear).performLongClick();
        assertEquals("", text(R.id.tv_show));
        assertEquals("", text(R.id.text_secondary));
        press("4=");
        assertEquals("no operator is left", "4", text(R.id.tv_show));
    }

    @Test
    public void speakDropsATrailingOperator() {
        // tts is the activity's own field, read directly from this package.
        ShadowTextToSpeech tts = shadowOf(activity.tts);
        press("12+");
        activity.findViewById(R.id.btnspeak1).performClick();
        // The trailing + is not spoken.
        assertEquals("12", tts.getLastSpokenText());
        press("345");
        activity.findViewById(R.id.btnspeak1).performClick();
        assertEquals("345", tts.getLastSpokenText());
    }

    @Test
    public void speechEngineShutsDownWithTheScreen() {
        ActivityController<Simplecalculator> screen = Robolectric.buildActivity(Simplecalculator.class).setup();
        ShadowTextToSpeech tts = shadowOf(screen.get().tts);
        screen.destroy();
        // Destroying the screen must shut down the speech engine.
        assertTrue(tts.isShutdown());
    }

    @Test
    public void voiceInputIsCalculated() {
        say("two plus three");
        // Number words become digits and spoken operators become symbols, and the value goes to
        // tv_result.
        assertEquals("2 + 3", text(R.id.text_secondary));
        assertEquals("5", text(R.id.tv_result));
        // A lac is 100000, so 5 lac gives 500000.
        say("5 lac");
        assertEquals("500000", text(R.id.tv_result));
        say("8 divided by 2");
        assertEquals("4", text(R.id.tv_result));
        say("7 multiplied by 3");
        assertEquals("21", text(R.id.tv_result));
    }

    @Test
    public void unknownWordsAndACancelToast() {
        say("two plus banana");
        // A word that is neither a number nor an operator gives this toast.
        assertEquals("wrong input Found", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_voice).performClick();
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled recognition with no data toasts Wrong.
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_CANCELED, null);
        assertEquals("Wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void percentPhrases() {
        // Each percent is taken of the first number: 200 plus 10 percent is 200 + 20 = 220, and
        // minus gives 180; into 20 percent is 200 * 0.2 = 40; divided 10 percent is 200 / 0.1 =
        // 2000; 7 into 3 percent is 0.21.
        String[][] cases = {{"200 plus 10 percent", "220"}, {"200 minus 10 percent", "180"},
                {"200 into 20 percent", "40"}, {"200 divided 10 percent", "2000"},
                {"7 into 3 percent", "0.21"}, {"2.5 into 10 percent", "0.25"}};
        for (String[] c : cases) {
            // Clears first, so each phrase starts from an empty display.
            activity.findViewById(R.id.btn_clear).performLongClick();
            say(c[0]);
            assertEquals(c[0], c[1], text(R.id.tv_result));
        }
    }

    @Test
    public void admobBannerSitsInItsContainer() {
        LinearLayout container = activity.findViewById(R.id.ll_ad_container);
        // The AdMob AdView must be the container's first child.
        assertTrue(container.getChildAt(0) instanceof AdView);
    }
}
