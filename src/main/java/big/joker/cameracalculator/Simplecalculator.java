/*
 * Runs a two-operand calculator screen that takes input from a keypad or by voice and can read the
 * display aloud. Key presses go through onClick, which grows str_show (the operand being typed)
 * and str_secondry (the expression line). An operator key calls setNum1 to park the first operand
 * in num1, and = or a further operator calls calculate, which applies BaseCalculate at scale 2 and
 * keeps the answer in str_result for chaining. The flags flag_dot, flag_minus and flag_num1 are
 * shared by these methods and decide whether a point, a leading minus or a calculation is allowed
 * next. Voice input starts in setamount, returns through onActivityResult and is rewritten by
 * voice_calc into digits and operators, with percent expressions worked out by Percentage; speak
 * reads the main display through the TextToSpeech engine made in onCreate.
 */
package big.joker.cameracalculator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Serves as the click listener for every keypad key and the short press of clear, so onClick
 * dispatches on the view id.
 */
public class Simplecalculator extends Activity implements View.OnClickListener{

    Context cn;
    /**
     * Request code shared by promptSpeechInput and onActivityResult; a result under any other code
     * is not treated as speech.
     */
    int REQ_CODE_SPEECH_INPUT = 100;
    TextToSpeech tts;
    Calculator calculator;
    /**
     * Operands of the last spoken percent expression, for example 200 and 20 for "200 * 20 %".
     */
    double p_num, p_val;
    /**
     * At 0 the next digit key starts str_secondry afresh; =, a leading minus and the point key set
     * it to 0, and any digit sets it to 1.
     */
    int flagdigit = 0;
    String primary_text, secondary_text;
    String prim_str, perc_primary_text;
    String pl_str;
    String str1;
    /**
     * Copy of the main display taken by setamount just before speech input starts.
     */
    public static String CalVal;
    String requiredString;
    static String result;
    String final_total;
    /**
     * Words the recognizer may return for each spoken token. voice_calc tests each whole word with
     * contains, so matching is exact and case-sensitive: "Van" matches, "van" does not.
     */
    private ArrayList<String> one = new ArrayList<>(Arrays.asList("want","won"));
    private ArrayList<String> two = new ArrayList<>(Arrays.asList("to","two","too","shoe","shoes","who"));
    private ArrayList<String> three = new ArrayList<>(Arrays.asList("three","tree","free","sri","re"));
    private ArrayList<String> four = new ArrayList<>(Arrays.asList("for","four","her","far","or"));
    private ArrayList<String> five = new ArrayList<>(Arrays.asList("pi","fi","spy","sigh","sai","high","five","fight","i","sai"));
    private ArrayList<String> six = new ArrayList<>(Arrays.asList("sex","six","fix","fax","sucks","thicks"));
    private ArrayList<String> eight = new ArrayList<>(Arrays.asList("ate","wait","eight"));
    private ArrayList<String> ten = new ArrayList<>(Arrays.asList("n","ten","dan","Van","ben","and","pen","can"));

    private ArrayList<String> million = new ArrayList<>(Arrays.asList("million","crore"));
    /**
     * Once replaced by %, *, +, - or /, these tokens steer voice_calc into its percent branches.
     */
    private ArrayList<String> percent = new ArrayList<>(Arrays.asList("%","percent","percentage","version","person"));
    private ArrayList<String> plus = new ArrayList<>(Arrays.asList("plus","place","press","ps2","phase","less","bless","pulse","flush","flash"));
    private ArrayList<String> minus = new ArrayList<>(Arrays.asList("minus"));
    /**
     * Checked before lac in voice_calc, so a spoken "x" is already "*" by the time the lac list,
     * which also holds "x", is tested.
     */
    private ArrayList<String> multiply = new ArrayList<>(Arrays.asList("into","multiply","multiplication","multiplied","x","X","times","time","*","by","byte","buy"));
    private ArrayList<String> divide = new ArrayList<>(Arrays.asList("divided","of","/*","wide","divide","device"));

    ImageView btnspeak1;
    private ImageView btn_clear;
    /**
     * tv_show is the main display and tv_secondary the expression line above it.
     */
    private TextView tv_show, tv_secondary;
    ImageView btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn_div, btn_add, btn_mul, btn_equal, btn_point, btn_sub;
    /**
     * num1 holds the first operand set by setNum1; num2 is parsed from str_show in calculate.
     */
    private BigDecimal num1;
    private BigDecimal num2;
    /**
     * Decimal places passed to BaseCalculate.div and BaseCalculate.round.
     */
    private int scale = 2;
    /**
     * Pending operator, or null when no operation waits for a second operand.
     */
    private String str_oper = null;
    /**
     * Text of the last result, kept so the next operator can start from it; null when there is
     * none.
     */
    private String str_result = null;
    /**
     * str_secondry mirrors the expression line; str_show holds the operand being typed, including
     * a leading minus.
     */
    private StringBuffer str_secondry = new StringBuffer("");
    private StringBuffer str_show = new StringBuffer("");
    /**
     * True while the current operand has no decimal point yet.
     */
    private boolean flag_dot = true;
    /**
     * True when a minus press should act as an operator rather than start a negative number.
     */
    private boolean flag_minus = false;
    /**
     * True once num1 and str_oper are set, which both = and setNum1 require before calling
     * calculate.
     */
    private boolean flag_num1 = false;

    /**
     * Launches the platform speech recognizer in free-form mode for the device locale; the answer
     * arrives in onActivityResult under REQ_CODE_SPEECH_INPUT.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech");

        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(), "Npt", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes only the first, best-ranked hypothesis to voice_calc; another request code, a
     * cancelled result or missing data falls through to the "Wrong" toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_SPEECH_INPUT && resultCode == RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String sayit = result.get(0);
            Log.e("Original", sayit);
            voice_calc(sayit);
            return;
        }
        Toast.makeText(getApplicationContext(), "Wrong", Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns a spoken phrase into an expression by testing each space-separated word against every
     * word list in turn and rewriting matches with String.replace. The replacement covers the
     * whole string and every occurrence of the word's text, also inside longer words, so the order
     * of the checks matters. For example "five plus ten" becomes "5 plus ten", then "5 + ten",
     * then "5 + 10".
     */
    void voice_calc(String sayit){
        String tempString = sayit;
        // words is built from the original phrase, so later checks still see the spoken words
        // after tempString has been rewritten.
        ArrayList<String> words = new ArrayList<>(Arrays.asList(tempString.split(" ")));
        for (int i=0; i<words.size(); i++){
            if(one.contains(words.get(i))){
                tempString = tempString.replace(words.get(i),"1");
            }
            if(two.contains(words.get(i))){
                tempString = tempString.replace(words.get(i),"2");
            }
            if(three.contains(words.get(i))){
                tempString = tempString.replace(words.get(i),"3");
            }
            if(four.contains(words.get(i))){
                tempString = tempString.replace(words.get(i),"4");
            }
            if(five.contains(words.get(i))){
                tempString = tempString.replace(words.get(i),"5");
            }
            if(six.contains(words.get(i))){
                tempString = tempString.replace(words.get(i),"6");
            }
            if(eight.contains(words.get(i))){
                tempString = tempString.replace(words.get(i),"8");
            }
            if(ten.contains(words.get(i))){
                tempString = tempString.replace(words.get(i),"10");
            }
            if(plus.contains(words.get(i))){
                tempString = tempString.replace(words.get(i),"+");
            }
            if(minus.contains(words.get(i))){
                tempString = tempString.replace(words.get(i),"-");
            }
            if(multiply.contains(words.get(i))){
                // "by" after the operator word is part of it, not a second "*".
                tempString = tempString.replace(words.get(i) + " by","*").replace(words.get(i),"*");
            }
            if(divide.contains(words.get(i))){
                tempString = tempString.replace(words.get(i) + " by","/").replace(words.get(i),"/");
            }
            if(hundred.contains(words.get(i))){
                tempString = tempString.replace(words.get(i),"00");
            }
            if(thousand.contains(words.get(i))){
                tempString = tempString.replace(words.get(i),"000");
            }
            if(lac.contains(words.get(i))){
                // Swaps the word for a space and five zeros, then the regex removes the resulting
                // pair of spaces between two word characters, joining the number to its zeros: "2
                // lakh" becomes "2  00000" and then "200000".
                tempString = tempString.replace(words.get(i)," 00000").replaceAll("\\s*\\b  \\b\\s*","");
            }
            if(million.contains(words.get(i))){
                // Same joining step as the lac branch, with a longer run of zeros.
                tempString = tempString.replace(words.get(i)," 0000000").replaceAll("\\s*\\b  \\b\\s*","");
            }
            if (billion.contains(words.get(i))){
                tempString = tempString.replace(words.get(i)," 000000000").replaceAll("\\s*\\b  \\b\\s*","");
            }
            if (thirty.contains(words.get(i))){
                tempString = tempString.replace(words.get(i),"30");
            }
            if (percent.contains(words.get(i))){
                tempString = tempString.replace(words.get(i),"%");
            }
        }
        Log.e("StoWord",tempString);
        // Any ASCII letter left after mapping means some word was not recognised, so the phrase is
        // rejected with a toast and no display changes.
        if(isAlpha(tempString)) {
            Toast.makeText(this,"wrong input Found",Toast.LENGTH_SHORT).show();
        }
            else if(tv_show.length() == 0){
                tv_secondary.setText(tempString);
                prim_str = tempString;
                // Without a %, the expression goes to calculator.setText as it stands. With one,
                // the first of *, +, - and / found picks the branch, and that branch does nothing
                // unless its operator occurs exactly once.
                if (!tempString.contains("%")){
                    calculator.setText(tempString);
                }else if (tempString.contains("*")){
                    if (countCharOfString('*', tempString) == 1) {
                        // Spaces are removed so the operands are bounded only by the operator and
                        // the % sign: "200 * 20 %" gives pl_str "200*20%", line1 "200" and
                        // requiredString "20", and Percentage returns 40.0.
                        pl_str = tempString.replaceAll("\\s", "");
                        String line1 = pl_str.substring(0, pl_str.indexOf('*'));
                        requiredString = pl_str.substring(pl_str.indexOf("*") + 1, pl_str.indexOf("%"));
                        // An operand missing on either side, as in "* 20 %", shows "Error..."
                        // instead of parsing.
                        if (line1.length() == 0 || requiredString.length() == 0) {
                            calculator.setText("Error...");
                        } else {
                            // Both operands are read as decimals, so "2.5" works too.
                            p_num = Double.valueOf(line1);
                            Log.e("p_num", String.valueOf(p_num));
                            p_val = Double.valueOf(requiredString);
                            Log.e("p_val", String.valueOf(p_val));
                            str1 = String.valueOf(Percentage(p_num, p_val, '*'));
                            Log.e("str1", String.valueOf(str1));
                            perc_primary_text = line1;
                            calculator.setText(str1);
                            // The result goes to calculator while the main display keeps the
                            // rewritten phrase.
                            tv_show.setText(prim_str);
                        }
                    }
                }
                else if (tempString.contains("+")) {
                    if (countCharOfString('+', tempString) == 1) {
                        // Same split around '+': "200 + 10 %" gives 200 and 10, and Percentage
                        // returns 220.0.
                        pl_str = tempString.replaceAll("\\s", "");
                        String line1 = pl_str.substring(0, pl_str.indexOf('+'));
                        requiredString = pl_str.substring(pl_str.indexOf("+") + 1, pl_str.indexOf("%"));
                        if (line1.length() == 0 || requiredString.length() == 0) {
                            calculator.setText("Error...");
                        } else {
                            p_num = Double.valueOf(line1);
                            p_val = Double.valueOf(requiredString);
                            str1 = String.valueOf(Percentage(p_num, p_val, '+'));
                            perc_primary_text = line1;
                            calculator.setText(str1);
                            tv_show.setText(prim_str);
                        }
                    }
                } else if (tempString.contains("-")) {
                    if (countCharOfString('-', tempString) == 1) {
                        // "200 - 10 %" gives 200 and 10, and Percentage returns 180.0.
                        pl_str = tempString.replaceAll("\\s", "");
                        String line1 = pl_str.substring(0, pl_str.indexOf('-'));
                        requiredString = pl_str.substring(pl_str.indexOf("-") + 1, pl_str.indexOf("%"));
                        if (line1.length() == 0 || requiredString.length() == 0) {
                            calculator.setText("Error...");
                        } else {
                            p_num = Double.valueOf(line1);
                            p_val = Double.valueOf(requiredString);
                            str1 = String.valueOf(Percentage(p_num, p_val, '-'));
                            perc_primary_text = line1;
                            calculator.setText(str1);
                            tv_show.setText(prim_str);

                        }
                    }
                } else if (tempString.contains("/")) {
                    if (countCharOfString('/', tempString) == 1) {
                        // "200 / 10 %" gives 200 and 10, and Percentage returns 2000.0.
                        pl_str = tempString.replaceAll("\\s", "");
                        String line1 = pl_str.substring(0, pl_str.indexOf('/'));
                        requiredString = pl_str.substring(pl_str.indexOf("/") + 1, pl_str.indexOf("%"));
                        if (line1.length() == 0 || requiredString.length() == 0) {
                            calculator.setText("Error...");
                        } else {
                            p_num = Double.valueOf(line1);
                            p_val = Double.valueOf(requiredString);
                            // Unlike the other three branches, this one sets no text on tv_show.
                            double value = Percentage(p_num, p_val, '/');
                            perc_primary_text = line1;
                            calculator.setText(String.valueOf(value));
                        }
                    }
                }
            }

    }

    /**
     * Field initializers run in source order during construction, so these lists are ready before
     * voice_calc can be called even though they are declared after it.
     */
    private ArrayList<String> hundred = new ArrayList<>(Arrays.asList("hundred", "Android"));
    private ArrayList<String> thousand = new ArrayList<>(Arrays.asList("thousand", "Heusen"));
    private ArrayList<String> lac = new ArrayList<>(Arrays.asList("lac","lacs","lex","lakhs","likes","lake","luck","x","lap","lab","lock","lakh"));
    private ArrayList<String> billion = new ArrayList<>(Arrays.asList("billion"));
    private ArrayList<String> thirty = new ArrayList<>(Arrays.asList("Turkey","thirty"));

    /**
     * Writes the formatted text to the main display and also appends it to str_show, so the next
     * keypad entry continues after it.
     */
    public void displayPrimaryScrollLeft(String strText) {
        tv_show.setText(formatToDisplayMode(strText));
        str_show.append(formatToDisplayMode(strText));
    }

    /**
     * Only replaces the main display; str_show is left as it was.
     */
    public void displayPrimaryScrollRight(String strText) {
        tv_show.setText(formatToDisplayMode(strText));
    }

    /**
     * Writes to tv_show, not tv_secondary, and appends to str_show exactly as
     * displayPrimaryScrollLeft does.
     */
    public void displaySecondary(String strText) {
        tv_show.setText(formatToDisplayMode(strText));
        str_show.append(formatToDisplayMode(strText));
    }

    /**
     * Rewrites function markers that end in a space into an opening call, so "s 30" becomes
     * "sin(30", before all spaces are stripped. That order matters, because the markers are only
     * found while their trailing space is still there. Last, "∞" becomes "Infinity" and "NaN"
     * becomes "Undefined".
     */
    private String formatToDisplayMode(String expression) {
        String val = expression.replace("/", "/")
                .replace("*", "*")
                .replace("-", "-")
                .replace("n ", "ln(")
                .replace("l ", "log(")
                .replace("√ ", "√(")
                .replace("s ", "sin(")
                .replace("c ", "cos(")
                .replace("t ", "tan(")
                .replace(" ", "")
                .replace("∞", "Infinity")
                .replace("NaN", "Undefined");

        return val;
    }

    /**
     * Integer form giving num as a percentage of per_val, truncated toward zero: 50 and 200 give
     * 25, and 1 and 3 give 33. A per_val of 0 throws ArithmeticException, and num * 100 overflows
     * int once num exceeds 21474836.
     */
    public int Percentage(int num, int per_val) {
        int getval = ((num * 100) / per_val);
        return getval;
    }

    /**
     * c op d percent, in double: '*' gives d% of c (200, 20 gives 40; 7, 3 gives 0.21), '+' and
     * '-' add d% of c to c or take it off (200, 10 gives 220 and 180), and '/' gives c divided by
     * d% (200, 10 gives 2000; a d of 0 gives Infinity). Any other op returns 0.
     */
    public double Percentage(double c, double d, char op) {
        double getval=0;
        if(op=='/') {
            getval = (c * 100.0) / d;
        }else if(op=='*') {
            getval = c * d / 100;
        } else if(op=='+') {
            getval = c + c * d / 100;
        } else if(op=='-') {
            getval = c - c * d / 100;
        }
        return getval;
    }

    // Counts occurrences of ch outside double-quoted sections; occurrences inside an unclosed quote are counted too.
    public static int countCharOfString(char ch, String str) {
        // Worked example: "2*3*4" with ch '*' gives 2. In a"*"* the quoted star is dropped when
        // the closing quote resets quoteeven, and the final star is counted, giving 1.
        int count=0, quoteeven = 0, quoteStatus = 0;
        for(int i=0; i<str.length(); i++) {
            char current = str.charAt(i);
            // The last character is handled here unless it is a quote, so it is counted against ch
            // even when it sits inside an open quote.
            if(i == str.length()-1 && current != '"') {
                count = count + quoteeven;       //add the occurrences found inside a quote that was never closed
                if (current == ch) count++;
            }else if (current == ch && quoteStatus==0) {   //it runs this condition if it occurs outside of quotes
                count++;
            } else if (current == ch && quoteStatus!=0) {  //it runs this condition if it occurs in between quotes
                quoteeven++;             //keeps track of occurrences of ch within the currently open quote
            } else if (current == '"' && quoteStatus!=0) {     //finding a matching quote turns out quoteStatus to 0

                quoteStatus = 0;
                quoteeven = 0;                //occurrences inside a closed quote are not counted

            } else if (current == '"' && quoteStatus==0) {     //finding a quote that did not have a previously matching quote leads to quoteStatus set to 1.
                quoteStatus = 1;
            }

        }
        return count;
    }

    /**
     * True when the string holds at least one ASCII letter anywhere; digits, spaces and symbols
     * such as % do not count, so "5 + 10" gives false and "5 + ten" gives true.
     */
    public boolean isAlpha(String s) {
        return s.matches(".*[a-zA-Z]+.*");
    }

    /**
     * Order matters here. cn must be set before initView, since MyUtils.getParams receives it, and
     * calculator is only assigned at the end, while voice_calc relies on it being set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity);

        // A new banner is built in code and placed into ll_ad_container after any views already
        // there are removed.
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Utilitie.admobbanner);
        adView.loadAd(new AdRequest.Builder().build());
        LinearLayout bannerContainer = findViewById(R.id.ll_ad_container);
        if (bannerContainer != null) bannerContainer.removeAllViews();
        bannerContainer.addView(adView);

        cn = this;
        // The engine starts up asynchronously and reports back through TtsInitListener.
        tts = new TextToSpeech(cn, new TtsInitListener());
        initView();
        btnspeak1.setVisibility(View.VISIBLE);
        calculator = new Calculator(this);

    }


    /**
     * Looks up every view, then sizes the keys. All sixteen keypad keys share one LayoutParams
     * from MyUtils.getParams(269, 251, cn), and the speak and clear keys share another from
     * getParams(540, 250, cn).
     */
    private void initView() {
        btnspeak1 = this.findViewById(R.id.btnspeak1);
        btn_clear = this.findViewById(R.id.btn_clear);
        tv_show = this.findViewById(R.id.tv_show);
        tv_secondary = this.findViewById(R.id.text_secondary);

        btn0 = this.findViewById(R.id.btn0);
        btn1 = this.findViewById(R.id.btn1);
        btn2 = this.findViewById(R.id.btn2);
        btn3 = this.findViewById(R.id.btn3);
        btn4 = this.findViewById(R.id.btn4);
        btn5 = this.findViewById(R.id.btn5);
        btn6 = this.findViewById(R.id.btn6);
        btn7 = this.findViewById(R.id.btn7);
        btn8 = this.findViewById(R.id.btn8);
        btn9 = this.findViewById(R.id.btn9);

        btn_div = this.findViewById(R.id.btn_div);
        btn_add = this.findViewById(R.id.btn_add);
        btn_mul = this.findViewById(R.id.btn_mul);
        btn_equal = this.findViewById(R.id.btn_equal);
        btn_point = this.findViewById(R.id.btn_point);
        btn_sub = this.findViewById(R.id.btn_sub);

        RelativeLayout.LayoutParams params = MyUtils.getParams(269, 251, cn);
        btn0.setLayoutParams(params);
        btn1.setLayoutParams(params);
        btn2.setLayoutParams(params);
        btn3.setLayoutParams(params);
        btn4.setLayoutParams(params);
        btn5.setLayoutParams(params);
        btn6.setLayoutParams(params);
        btn7.setLayoutParams(params);
        btn8.setLayoutParams(params);
        btn9.setLayoutParams(params);
        btn_point.setLayoutParams(params);
        btn_equal.setLayoutParams(params);
        btn_div.setLayoutParams(params);
        btn_mul.setLayoutParams(params);
        btn_sub.setLayoutParams(params);
        btn_add.setLayoutParams(params);


        RelativeLayout.LayoutParams paramSpeak = MyUtils.getParams(540, 250, cn);
        btnspeak1.setLayoutParams(paramSpeak);
        btn_clear.setLayoutParams(paramSpeak);


        // The activity's onClick serves all keypad keys and the short press of clear; speak has
        // its own listener, and a long press of clear resets everything through
        // clearLongClickListener.
        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btn_div.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_mul.setOnClickListener(this);
        btn_equal.setOnClickListener(this);
        btn_point.setOnClickListener(this);
        btn_sub.setOnClickListener(this);
        btnspeak1.setOnClickListener(new speakClickListener());
        btn_clear.setOnClickListener(this);
        btn_clear.setOnLongClickListener(new clearLongClickListener());

    }



    /**
     * Logs the init status and, once the engine is ready, sets its language. Nothing waits for
     * the engine before speak is called.
     */
    class TtsInitListener implements TextToSpeech.OnInitListener {

        @Override
        public void onInit(int status) {
            Log.e("TTS Init", status + "");
            if (status == TextToSpeech.SUCCESS) tts.setLanguage(Locale.US);
        }
    }

    @Override
    protected void onDestroy() {
        // The engine is shut down before the activity is torn down, releasing the resources it
        // holds.
        tts.shutdown();
        super.onDestroy();
    }

    /**
     * Reads the main display aloud, queued after anything already spoken, but only when the engine
     * is idle. A trailing operator or point is cut first when the text is longer than two
     * characters, so "12+" is spoken as "12" while "5+" stays as it is.
     */
    void speak() {
        String txtcal = tv_show.getText().toString();
        if (!tts.isSpeaking()) {
            if (txtcal.length() > 2 && new ArrayList<String>(Arrays.asList("-", "+", ".", "*", "/")).contains(String.valueOf(txtcal.charAt(txtcal.length() - 1)))) {
                txtcal = txtcal.substring(0, txtcal.length() - 1);
            }
            Log.e("Speaking", txtcal);
            tts.speak(txtcal, TextToSpeech.QUEUE_ADD, null);
        }
    }

    /**
     * Works in two passes: the first switch turns the view id into the key's character, and the
     * second updates str_show, str_secondry and the flags for that key.
     */
    @Override
    public void onClick(View v) {
        String no = null;
        // Ids not listed here, such as clear, leave no as null.
        switch (v.getId()) {
            case R.id.btn0:
                no = "0";
                break;
            case R.id.btn1:
                no = "1";
                break;
            case R.id.btn2:
                no = "2";
                break;
            case R.id.btn3:
                no = "3";
                break;
            case R.id.btn4:
                no = "4";
                break;
            case R.id.btn5:
                no = "5";
                break;
            case R.id.btn6:
                no = "6";
                break;
            case R.id.btn7:
                no = "7";
                break;
            case R.id.btn8:
                no = "8";
                break;
            case R.id.btn9:
                no = "9";
                break;
            case R.id.btn_div:
                no = "/";
                break;
            case R.id.btn_add:
                no = "+";
                break;
            case R.id.btn_mul:
                no = "*";
                break;
            case R.id.btn_equal:
                no = "=";
                break;
            case R.id.btn_point:
                no = ".";
                break;
            case R.id.btn_sub:
                no = "-";
                break;
            default:
                break;
        }
        switch (v.getId()) {
            // A short press of clear acts as backspace on both the operand and the expression
            // line; with nothing left in str_show it resets the whole entry instead.
            case R.id.btn_clear:
                if (str_show.length() > 0) {

                    // Removing the point restores flag_dot so a point can be typed again: deleting
                    // from "3." allows "3.5" to be entered next.
                    if (!flag_dot && String.valueOf(str_show.charAt(str_show.length() - 1)).equals(".")) {
                        flag_dot = true;
                    }
                    str_show.deleteCharAt(str_show.length() - 1);
                    if (str_secondry.length() > 0)

                        str_secondry.deleteCharAt(str_secondry.length() - 1);
                    if (str_show.toString().equals("")) {
                        flag_minus = false;
                    }

                    showsecondary();
                    showInTextView(str_show.toString());
                } else {
                    showInTextView("");
                    str_secondry = new StringBuffer("");
                    showsecondary();
                    str_result = null;
                    str_show = new StringBuffer("");
                    flag_dot = true;
                    flag_minus = false;
                }
                // Both paths drop flag_num1, so after a clear, = does nothing until an operator
                // key is pressed again.
                flag_num1 = false;
                break;
            case R.id.btn_sub:
                // After a result flag_minus is true, so minus acts as an operator on that result;
                // on an empty entry with flag_minus false it instead starts a negative number such
                // as "-7".
                if (flag_minus) {
                    setNum1(no);
                } else {
                    if (str_show.toString().equals("")) {
                        str_show.append("-");
                        showInTextView(str_show.toString());
                        flagdigit = 0;
                        flag_minus = true;
                    } else {
                        setNum1(no);
                    }
                }
                break;
            case R.id.btn_add:
            case R.id.btn_mul:
            case R.id.btn_div:
                setNum1(no);
                break;
            case R.id.btn_equal:
                flagdigit = 0;
                // The three conditions together mean a full a op b: an operator is pending, a
                // second operand is typed and num1 is set. After calculating, the expression line
                // is replaced by the result shown on tv_show.
                if (str_oper != null && !str_show.toString().equals("") && flag_num1) {
                    calculate();
                    String tmp_eqaul = String.valueOf(str_secondry);
                    str_secondry = new StringBuffer("");
                    // "5 + 3" splits into three tokens, so only expressions that contain an
                    // operator are logged.
                    if (tmp_eqaul.split(" ").length > 2) {
                        Log.e("SavedData", tmp_eqaul);
                    }
                    str_secondry.append(tv_show.getText().toString());
                    showsecondary();
                }
                break;
            case R.id.btn_point:
                flagdigit = 0;
                // A point is refused as the first character of an entry and a second time within
                // one operand, since flag_dot is cleared here and only set again by an operator, a
                // result, a clear or deleting the point.
                if (!str_show.toString().equals("")) {
                    if (flag_dot) {
                        str_show.append(".");
                        str_secondry.append(".");
                        showInTextView(str_show.toString());
                        showsecondary();
                        flag_dot = false;
                    }
                }
                break;
            default:

                // Digit keys land here. When flagdigit is 0 the expression line starts afresh with
                // this digit, as after = when the line held the previous result.
                if (flagdigit == 0) {
                    str_secondry = new StringBuffer("");
                }
                flagdigit = 1;
                if (flagdigit == 1) {
                    str_secondry.append(no);
                } else {
                    str_secondry.append(no + " ");
                }
                str_show.append(no);
                showInTextView(str_show.toString());
                showsecondary();
                break;
        }
    }

    /**
     * Called with the chosen operator. A pending a op b is evaluated first, so "2 + 3 *" computes
     * 5 before * is recorded. The first operand then comes from the last result when nothing new
     * was typed, or from str_show otherwise.
     */
    private void setNum1(String opt) {
        if (str_oper != null && !str_show.toString().equals("") && flag_num1) {
            showInTextView(str_show.toString());
            calculate();
        }
        str_oper = opt;
        // Result branch: str_show is empty or holds only "-". After 2 + 3 = leaves str_result "5",
        // pressing * sets num1 to 5 and shows "5*".
        if (!(str_show.length() > 0 && !str_show.toString().equals("-")) && str_result != null) {
            num1 = new BigDecimal(str_result);
            str_result += str_oper;
            showInTextView(str_result);
            str_secondry.append(" " + str_oper + " ");
            showsecondary();
            str_result = null;
            flag_num1 = true;
            flag_minus = false;
        } else if (str_show.length() > 0 && !str_show.toString().equals("-")) {
            num1 = new BigDecimal(str_show.toString());
            str_show.append(str_oper);
            str_secondry.append(" " + str_oper + " ");
            showInTextView(str_show.toString());
            showsecondary();
            str_show = new StringBuffer("");
            str_result = null;
            flag_num1 = true;
            flag_minus = false;
        }
        flag_dot = true;
    }

    /**
     * Reads the second operand from str_show and applies str_oper to num1 and num2 through
     * BaseCalculate, rounding to scale. A lone "-" is not a number, so nothing happens until a
     * digit follows it.
     */
    private void calculate() {
        if (!str_show.toString().equals("-")) {
            num2 = new BigDecimal(str_show.toString());
            BigDecimal result = null;
            if (str_oper.equals("+")) {
                result = BaseCalculate.add(num1, num2);
            }
            if (str_oper.equals("-")) {
                result = BaseCalculate.sub(num1, num2);
            }
            if (str_oper.equals("*")) {
                result = BaseCalculate.mul(num1, num2);
            }
            if (str_oper.equals("/")) {
                // A second operand equal to BigDecimal.ZERO clears the entry and the pending
                // operator and returns without a result, so nothing can chain from it.
                if (num2.equals(BigDecimal.ZERO)) {
                    showInTextView("");
                    str_show = new StringBuffer("");
                    str_oper = null;
                    flag_num1 = false;
                    flag_dot = true;
                    return;
                } else {
                    result = BaseCalculate.div(num1, num2, scale);
                }
            }
            str_result = String.valueOf(BaseCalculate.round(result, scale));
            // A fraction of exactly "0" is dropped, so "5.0" shows as "5" while "2.50" keeps its
            // digits.
            String dotTmp[] = str_result.split("\\.");
            if (dotTmp[1].equals("0")) {
                str_result = dotTmp[0];
            }
            showInTextView(str_result);
            str_show = new StringBuffer("");
            flag_dot = true;
            flag_num1 = false;
            str_oper = null;
            // Setting flag_minus makes a following minus an operator on this result instead of a
            // sign.
            flag_minus = true;
        }
    }


    private void showInTextView(String s) {
        tv_show.setText(s);
    }

    private void showsecondary() {
        tv_secondary.setText(str_secondry);
    }

    /**
     * Clears the entry, the expression line and calculator, saves the main display into CalVal and
     * opens speech input. The main display itself is not cleared, and voice_calc only uses a
     * result when it is empty.
     */
    public void setamount(View v) {
        str_show = new StringBuffer("");
        tv_secondary.setText("");
        calculator.setText("");
        CalVal = tv_show.getText().toString();
        promptSpeechInput();
    }

    /**
     * Long press of clear: empties both displays and the operand, and drops the pending operator
     * and the entry flags.
     */
    class clearLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            tv_show.setText("");
            str_secondry = new StringBuffer("");
            tv_secondary.setText("");
            str_show = new StringBuffer("");
            flag_dot = true;
            flag_num1 = false;
            flag_minus = false;
            str_oper = null;
            // Returning true consumes the press, so the short-click backspace does not also run.
            return true;
        }
    }

    /**
     * Routes the speak key to speak().
     */
    class speakClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            speak();

        }
    }


    /**
     * Forwards a click to setamount, starting the speech-input flow.
     */
    class AmountClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            setamount(v);
        }
    }

    /**
     * Performs the same action as speakClickListener.
     */
    class SpeakClickListenerAlt implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            speak();
        }
    }
}
