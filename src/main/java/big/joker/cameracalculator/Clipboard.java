package big.joker.cameracalculator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

/**
 * Static helpers around the system clipboard.
 */
public class Clipboard {

    /**
     * Copies plain text to the clipboard and shows a toast
     *
     * @param text the text to copy
     */
    public static void copy(final Context context, final String text) {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        // The toast string is used as a format, with the copied text as its argument.
        Toast.makeText(context, String.format(context.getResources().getString(R.string.text_copied_toast), text), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the first non-empty text from the clipboard
     *
     * @return the paste data from the clipboard, or null if there is none
     */
    public static String paste(final Context context) {
        final ClipData clip = getPrimaryClip(context);
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                // Items that cannot be turned into non-empty text are skipped, so null means no
                // usable text.
                final CharSequence text = clip.getItemAt(i).coerceToText(context);
                if (text.length() > 0) {
                    return text.toString();
                }
            }
        }
        return null;
    }

    /**
     * Checks if the clipboard has some data
     *
     * @return true if there's data in the clipboard, false if not
     */
    public static boolean canPaste(final Context context) {
        // Reads and converts the whole clip just to answer the question.
        return paste(context) != null;
    }


    private static ClipData getPrimaryClip(final Context context) {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip();
    }

    private static void setPrimaryClip(final Context context, final ClipData clip) {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
    }
}
