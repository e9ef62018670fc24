package vn.peltatec.bikipchemgio.utils;

/**
 * The text in the database is meant to be hidden from a reader by a scheme that this project does
 * not hold, and none is written here: decodeText hands the stored text back as it is. The shipped
 * database stores its text as it is meant to be read.
 */
public class SimpleTextDecoder {
    public String decodeText(String text) {
        return text;
    }
}
