package vn.peltatec.bikipchemgio.utils;

import java.util.ArrayList;
import java.util.List;

import vn.peltatec.bikipchemgio.database.DataBaseHelper;

/**
 * State shared by the screens: the database helper, the like count and the decoded category
 * images, whose names and bytes stand at matching indexes.
 */
public class VariableUtils {
    public static DataBaseHelper dbHelper;
    public static int numLiked;
    public static List<byte[]> arrByte = new ArrayList<>();
    public static List<String> arrImageName = new ArrayList<>();
}
