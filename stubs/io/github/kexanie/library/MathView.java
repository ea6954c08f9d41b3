// Stand-in for MathView of io.github.kexanie.library, which isn't served and renders TeX through
// MathJax in a WebView: this one shows the TeX text as it is.
package io.github.kexanie.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Unlike the library's WebView subclass, this is a TextView.
 */
public class MathView extends TextView {

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the MathJax configuration; nothing here renders with it.
     */
    public void config(String config) {
    }
}
