/*
 * Shows a captured photo for cropping, sends the resized crop to MathActivity.MathTask, and turns
 * a LaTeX string received in print into an expression the Expression library can evaluate. print
 * shows the LaTeX in mathview, rewrites it step by step into plain arithmetic, and passes the
 * result to calculate, which shows the value in mathview_result and puts the expression in
 * edit_equation for hand edits. The views are static fields set in init, so the static print and
 * calculate only work after onCreate has run. The result panel slides up when a result arrives and
 * slides out on close, on a tap outside the card, or on back.
 */
package big.joker.cameracalculator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import big.joker.cameracalculator.cropper.CropImageView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.udojava.evalex.Expression;

import io.github.kexanie.library.MathView;

import java.math.BigDecimal;

public class CamCalActivity extends AppCompatActivity {

    CropImageView cropimageview;
    ImageView back, done, rotate, close, edit_done;
    /**
     * Static so that the static print and calculate can reach these panels.
     */
    RelativeLayout edit_lay,answer_lay;    static  LinearLayout result_lay, center_lay;
    int screenHeight, screenWidth;
    /**
     * Held so that the static print can reapply immersive mode on this activity's window.
     */
    static Activity mActivity;
    private AdView adView;
    static final int IMMERSIVE_FULLSCREEN = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FULLSCREEN);}
    }
    static MathView mathview,mathview_result;
    static Animation move_in, move_up;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_cal);
        adView = new AdView(this, Utilitie.fb_banner, AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        mActivity=this;
        // init must run first, because setclick and setLayout use the views it looks up.
        init();
        setclick();
        setLayout();
        setTypeface();
    }
    void setLayout(){
        // Sizes are scaled from a 1080-pixel-wide design; on a 720-pixel-wide screen, 60*720/1080
        // gives a 40-pixel button.
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(screenWidth*60/1080,screenWidth*60/1080);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(lp);

        lp=new RelativeLayout.LayoutParams(screenWidth*63/1080,screenWidth*63/1080);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        done.setLayoutParams(lp);

        lp=new RelativeLayout.LayoutParams(screenWidth*68/1080,screenWidth*68/1080);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rotate.setLayoutParams(lp);

        LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(screenWidth*965/1080, LinearLayout.LayoutParams.WRAP_CONTENT);
        center_lay.setLayoutParams(l);

        lp=new RelativeLayout.LayoutParams(screenWidth*110/1080,screenWidth*110/1080);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0,10*screenWidth/1080,10*screenWidth/1080,0);
        close.setLayoutParams(lp);

        lp=new RelativeLayout.LayoutParams(screenWidth*250/1080,screenWidth*110/1080);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        edit_done.setLayoutParams(lp);

        // The cast expects each card background to be a GradientDrawable, and any other drawable
        // throws ClassCastException. The radii are computed in ints before widening, so
        // 25*720/1080 gives 16, not 16.67. Each corner takes an x,y pair, for eight values in all.
        GradientDrawable background = (GradientDrawable) center_lay.getBackground().getCurrent();
        background.setCornerRadii(new float[] { 25*screenWidth/1080,25*screenWidth/1080,
                25*screenWidth/1080,25*screenWidth/1080,
                25*screenWidth/1080,25*screenWidth/1080,
                25*screenWidth/1080,25*screenWidth/1080,});
        background = (GradientDrawable) edit_lay.getBackground().getCurrent();
        background.setCornerRadii(new float[] { 25*screenWidth/1080,25*screenWidth/1080,
                25*screenWidth/1080,25*screenWidth/1080,
                25*screenWidth/1080,25*screenWidth/1080,
                25*screenWidth/1080,25*screenWidth/1080,});
        background = (GradientDrawable) answer_lay.getBackground().getCurrent();
        background.setCornerRadii(new float[] { 25*screenWidth/1080,25*screenWidth/1080,
                25*screenWidth/1080,25*screenWidth/1080,
                25*screenWidth/1080,25*screenWidth/1080,
                25*screenWidth/1080,25*screenWidth/1080,});
    }
    void init(){
        result_lay = findViewById(R.id.result_lay);
        center_lay = findViewById(R.id.center_lay);
        edit_lay = findViewById(R.id.edit_lay);
        answer_lay = findViewById(R.id.answer_lay);
        cropimageview = findViewById(R.id.cropimageview);
        back=findViewById(R.id.back);
        done=findViewById(R.id.done);
        rotate = findViewById(R.id.rotate);
        close = findViewById(R.id.close);
        mathview = findViewById(R.id.mathview);
        mathview_result = findViewById(R.id.mathview_result);
        title = findViewById(R.id.title);
        txt_edit_here = findViewById(R.id.txt_edit_here);
        txt_result = findViewById(R.id.txt_result);
        edit_equation = findViewById(R.id.edit_equation);
        edit_done = findViewById(R.id.edit_done);
        // The "path" extra is the JPEG written by CameraActivity; BitmapFactory.decodeFile returns
        // null when the file can't be decoded.
        String stringExtra = getIntent().getStringExtra("path");
        cropimageview.setImageBitmap(BitmapFactory.decodeFile(stringExtra));
        Log.println(Log.ASSERT, "stringExtra", "" + BitmapFactory.decodeFile(stringExtra));
        move_in = AnimationUtils.loadAnimation(this, R.anim.move_in);
       move_up = AnimationUtils.loadAnimation(this, R.anim.move_up);
    }
    void setTypeface(){
    }

    static TextView title,txt_edit_here,txt_result;
    static EditText edit_equation;
    void setclick(){
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current crop is scaled to the screen before it goes to the task, and this
                // activity is passed with it.
                MathActivity.MathTask m = new MathActivity.MathTask(CamCalActivity.this,bitmapResize(cropimageview.getCroppedImage()));
                m.execute();
            }
        });
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap turns the image a further 90 degrees.
                cropimageview.rotateImage(90);
            }
        });
        // Turns on automatic line breaking in all three MathJax output modes, so long formulas
        // wrap inside the card.
        mathview.config("MathJax.Hub.Config({\n" +
                "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                "         SVG: { linebreaks: { automatic: true } }\n" +
                "});");
        mathview_result.config("MathJax.Hub.Config({\n" +
                "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                "         SVG: { linebreaks: { automatic: true } }\n" +
                "});");
        edit_done.setOnClickListener(new View.OnClickListener() {
        @Override
       public void onClick(View v) {
            // Re-evaluates whatever the user typed, using the same calculate path as a recognized
            // result, then hides the keyboard.
            calculate(edit_equation.getText().toString());
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit_equation.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
          }
          });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FULLSCREEN);}
                // The panel stays visible for 500 ms so the slide-out animation plays before it is
                // set to GONE.
                result_lay.startAnimation(move_in);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        result_lay.setVisibility(View.GONE);
                    }
                },500);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
        }
        });
        // A tap on the dimmed area around the card closes the panel.
        result_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            close.performClick();
            }
        });
        // This empty listener makes the card clickable, so taps inside it are consumed and don't
        // reach result_lay's close handler.
        center_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Back first closes an open result panel; only a second press leaves the activity.
     */
    public void onBackPressed() {
        if(result_lay.getVisibility()==View.VISIBLE){
            close.performClick();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Searched in lower case by print. Because "sin" also matches inside "asin" or "sinh", "sinh2"
     * is skipped on the "sin" pass, since 'h' is not a digit, and becomes "sinh(2)" on the "sinh"
     * pass.
     */
    static String[] functions = new String[]{
            "LOG",
            "LOG10",
            "SIN",
            "COS",
            "TAN",
            "COT",
            "ASIN",
            "ACOS",
            "ATAN",
            "ACOT",
            "ATAN2",
            "SINH",
            "COSH",
            "TANH",
            "COTH",
            "SEC",
            "CSC",
            "SECH",
            "CSCH",
            "ASINH",
            "ACOSH",
            "ATANH",
    };
    /**
     * The "Connection Problem" text is taken as a failure: it is only toasted, and nothing is
     * shown or evaluated.
     */
    public static void print(Context c, String s) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            mActivity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FULLSCREEN);}
    if (s.equals("Connection Problem")) {
        Toast.makeText(c, "" + s, Toast.LENGTH_SHORT).show();
        return;
    }
        // s1 is kept for evaluation, and ss also drops \hline for display only; the $$ delimiters
        // make MathJax render it as display math.
        String s1 = s.replace("\\operatorname", "");
        String ss = s1.replace("\\hline", "");
        mathview.setText("$$" + ss + "$$");
        // The slide-up animation runs only when the panel is hidden, so a second result just
        // updates the text.
        if(result_lay.getVisibility()==View.GONE){
            result_lay.startAnimation(move_up);
            result_lay.setVisibility(View.VISIBLE);
        }
        // Worked example: "2\frac{1}{2}" becomes "2\frac{1)/(2}", then "2+(1)/(2}", and then
        // "2+(1)/(2)" once the braces turn into brackets. The fraction turns into an addition, so a
        // mixed number evaluates correctly, and a sum over or under the line stays grouped.
        // Trig functions take degrees, so the degree sign is dropped.
        String equation = s1.replace(" ", "")
                .replace("\\times", "*")
                .replace("\\div", "/")
                .replace("\\%", "%")
                .replace("^{\\circ}", "");
        // With a fraction, "}{" is rewritten and the other braces become brackets. Otherwise they
        // are later removed.
        boolean fraction = equation.contains("\\frac{");
        if(fraction){equation  = equation.replace("}{", ")/(");}
        equation  = equation.replace("\\frac{", "+(");
        equation  = equation.replace("\\pi", "pi");
        // "\left." and "\right." must go before "\left" and "\right", or a stray "." would be
        // left, as "\left.x" becoming ".x".
        equation  = equation.replace("\\left.", "");
        equation  = equation.replace("\\right.", "");
        equation  = equation.replace("\\left", "");
        equation  = equation.replace("\\right", "");
        equation  = equation.replace("\\begin", "");
        equation  = equation.replace("\\end", "");
        equation  = equation.replace("\\hline", "");
        // The double backslash of an array row break is removed before single backslashes, which
        // would otherwise leave a lone backslash.
        equation  = equation.replace("\\\\", "");
        equation  = equation.replace("\\", "");
        // Array column specs are dropped while their braces are still present.
        equation  = equation.replace("{c}", "");
        equation  = equation.replace("{r}", "");
        equation  = equation.replace("{l}", "");
        // Drops empty bracket pairs, such as those left when an argument was only a removed
        // command.
        equation  = equation.replace("()", "");
        equation  = equation.replace("array", "");
        equation  = equation.replace("}", fraction ? ")" : "");
        equation  = equation.replace("{", fraction ? "(" : "");
        for (String function : functions) {
              String name = function.toLowerCase();
            // The number right after each occurrence is put in brackets: "sin30" becomes
            // "sin(30)". An argument that already has brackets is left as it is.
            int x = equation.indexOf(name);
            // The next search starts at j, after the inserted "(", so each match is wrapped once.
            // "sin30+cos45" becomes "sin(30)+cos45" on the "sin" pass and "sin(30)+cos(45)" on the
            // "cos" pass.
            while (x >= 0) {
                int j = x + name.length(), k = j;
                while (k < equation.length() && (Character.isDigit(equation.charAt(k)) || equation.charAt(k) == '.')) {
                    k++;
                }
                if (k > j) {
                    equation = equation.substring(0, j) + "(" + equation.substring(j, k) + ")" + equation.substring(k);
                }
                x = equation.indexOf(name, j);
            }
        }
      // Empty pairs are removed again after wrapping, and then unmatched closing brackets are
      // dropped before evaluation.
      equation = balancedString(equation.replace("()", ""));
    calculate(equation);
    }

    /**
     * With an empty c this deletes the character at pos; pos must be in range, or substring
     * throws.
     */
    public static String replaceCharAt(String s, int pos, String c) {
        return s.substring(0, pos) + c + s.substring(pos + 1);
    }

    /**
     * Any exception from parsing or evaluating shows "Invalid Expression" instead of a number.
     * Either way the expression goes into edit_equation, so the user can correct it and press
     * edit_done.
     */
    static void calculate(String data) {
        BigDecimal result;
        try {
            result = new Expression(data).eval();
        mathview_result.setText("$$"+result+"$$");
        } catch (Exception e) {
            Log.e("ArithmeticError", e.toString());
            mathview_result.setText("$$Invalid Expression$$");
        }
        edit_equation.setText(data);
    }

    /**
     * Equal counts return the string unchanged, even in the wrong order: ")1(" is kept. Extra
     * opening brackets are never removed, so "((1)" also comes back unchanged.
     */
    public static String balancedString(String str)
    {
        int b1 = 0, b2 = 0;
        int len = str.length();
        for (int i = 0; i < len; i++)
        {
            if (str.charAt(i) == '(')
                b1++;
            else if (str.charAt(i) == ')')
                b2++;
        }
        if (b1 == b2)
        {
            return str;
        }
        b1 = 0;
        b2 = 0;

        String s = str;

        // Drop closing brackets that have no matching opening bracket
        for (int i = 0; i < str.length(); i++)
        {
            String sp = "" + str.charAt(i);

            if ("(".equals(sp)) {
                    b1++;
            } else if (")".equals(sp)) {
                if (b1 > 0) {
                    b1--;
                } else {
                    // s loses one character for each closing bracket already dropped, so the index
                    // into it is i - b2. "))1" drops index 0, giving ")1", then index 1-1=0,
                    // giving "1"; "(1))" drops index 3, giving "(1)".
                    s = replaceCharAt(s, i - b2, "");
                    b2++;
                }
            }

        }
        return s;
    }
    // Scales the bitmap to fit the screen, keeping its aspect ratio
    public Bitmap bitmapResize(Bitmap bt_in)
    {
        int screenwidth=getResources().getDisplayMetrics().widthPixels;
        int screenheight=getResources().getDisplayMetrics().heightPixels;
        int width = bt_in.getWidth();
        int height = bt_in.getHeight();
        int hh=0;
        int ww=0;

        // On a 1080x1920 screen, a 4000x3000 image gives 1080x810. A 3000x4000 image first gives
        // 1440x1920, which is too wide, so it is refitted to 1080x1440.
        if(width>=height)
        {
            hh=screenwidth*height/width;
            ww=screenwidth;
            if(hh>screenheight)
            {
                ww=screenheight*screenwidth/hh;
                hh=screenheight;
            }

        }
        else
        {
            ww=screenheight*width/height;
            hh=screenheight;
            if(ww>screenwidth)
            {
                hh=screenwidth*screenheight/ww;
                ww=screenwidth;
            }

        }

        return Bitmap.createScaledBitmap(bt_in,ww, hh, true);
    }
}
