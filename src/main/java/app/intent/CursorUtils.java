/*
 * Closes a cursor only when it is non-null and still open.
 */
package app.intent;

import android.database.Cursor;

/**
 * @describe cursor 工具类
 */
public class CursorUtils {

    public static void closeQuietly(Cursor cursor){
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
