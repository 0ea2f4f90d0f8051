/*
 * Reads a double from the cursor's current row, locating the column by its name.
 */
package app.listeners;

import android.database.Cursor;

public final class CursorUtils {

    public static Double getDoubleColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return cursor.getDouble(columnIndex);
    }

}
