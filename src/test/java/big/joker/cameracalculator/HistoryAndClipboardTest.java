/*
 * Robolectric tests for the history database and the clipboard helper, using the test application
 * context. rows flattens each history row into "id time calculation", so order and contents can be
 * checked as strings.
 */
package big.joker.cameracalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndClipboardTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> rows(Database_Helper history) {
        List<String> rows = new ArrayList<>();
        // try-with-resources closes the cursor after reading.
        try (Cursor cursor = history.getAllData()) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getInt(cursor.getColumnIndexOrThrow(Database_Helper.ID)) + " "
                        + cursor.getString(cursor.getColumnIndexOrThrow(Database_Helper.Time)) + " "
                        + cursor.getString(cursor.getColumnIndexOrThrow(Database_Helper.CALCULATION)));
            }
        }
        return rows;
    }

    @Test
    public void historyAddsKeepsAndDeletesCalculations() throws Exception {
        Database_Helper history = new Database_Helper(context);
        history.createDataBase();
        assertTrue(history.addData("10:00", "2+3=5"));
        assertTrue(history.addData("10:01", "4*5=20"));
        // A second createDataBase must keep the rows already added.
        history.createDataBase();
        List<String> rows = rows(history);
        assertEquals(2, rows.size());
        // endsWith rather than equals, since the database assigns the id.
        assertTrue(rows.get(0), rows.get(0).endsWith(" 10:00 2+3=5"));
        assertTrue(rows.get(1), rows.get(1).endsWith(" 10:01 4*5=20"));

        // The id is the first space-separated part of the row.
        int first = Integer.parseInt(rows.get(0).split(" ")[0]);
        // deletedata returns the number of rows removed: 1 for an existing id, 0 for an unknown
        // one.
        assertEquals(1, history.deletedata(first));
        assertEquals(0, history.deletedata(999));
        assertEquals(1, rows(history).size());
    }

    @Test
    public void clipboardCopiesAndPastes() {
        // A fresh clipboard pastes null, and canPaste is false.
        assertNull(Clipboard.paste(context));
        assertFalse(Clipboard.canPaste(context));
        Clipboard.copy(context, "42");
        // copy also shows a toast naming the copied text.
        assertEquals("Copied: 42", ShadowToast.getTextOfLatestToast());
        assertEquals("42", Clipboard.paste(context));
        assertTrue(Clipboard.canPaste(context));
    }
}
