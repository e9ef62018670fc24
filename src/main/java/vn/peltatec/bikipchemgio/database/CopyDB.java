/*
 * Declares one static copy method whose body does nothing when called.
 */
package vn.peltatec.bikipchemgio.database;

import android.content.Context;

public class CopyDB {
    public static void copyDB(Context context, String sDBPath) {
    }
}
