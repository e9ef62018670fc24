/*
 * Turns a packed stream into raw bytes. Two length-prefixed header blocks, with a single byte
 * between them, are read and discarded. A payload of the stated length is then read in chunks and
 * returned in reverse byte order. Lengths are 4-byte big-endian integers, and a failure yields
 * null, which copyData reports as a decode error.
 */
package vn.peltatec.bikipchemgio.database;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Decodes the packed database file shipped in assets
 */
public class DataDecoder {
    /**
     * Closes the file after decoding; a file that cannot be opened gives null without a trace.
     */
    public byte[] decodeData_ChemGio(String sDataPath) {
        try (FileInputStream fis = new FileInputStream(new File(sDataPath))) {
            return decodeData_ChemGio(fis);
        } catch (Exception e) {
        }
        return null;
    }

    public byte[] decodeData_ChemGio(InputStream is) {
        byte[] byteData = null;
        try {

            byte[] buffer = new byte[4];
            is.read(buffer, 0, 4);
            int length = byteArrayToInt(buffer);

            // This block and the next are read only to move past them; their contents are not
            // kept.
            buffer = new byte[length];
            is.read(buffer, 0, length);


            is.read();

            buffer = new byte[4];
            is.read(buffer, 0, 4);
            length = byteArrayToInt(buffer);
            buffer = new byte[length];

            is.read(buffer, 0, length);

            buffer = new byte[4];
            is.read(buffer, 0, 4);
            length = byteArrayToInt(buffer);

            ByteArrayOutputStream objOutputStream = new ByteArrayOutputStream();

            int nByteRead;
            int nByteOffset=0;

            int segment = 5000;

            // Reads at most 5000 bytes per step and never past the stated length, so a payload of
            // 12000 is read as 5000, 5000 and 2000. The loop also stops once the stream reports
            // nothing available.
            while (nByteOffset < length && is.available() > 0) {
                if (nByteOffset + segment < length) {
                    buffer = new byte[segment];
                } else {
                    buffer = new byte[length - nByteOffset];
                }
                nByteRead = is.read(buffer);
                nByteOffset += nByteRead;
                objOutputStream.write(buffer, 0, nByteRead);
            }

            byteData = objOutputStream.toByteArray();
            byteData = invertByteArray(byteData);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return byteData;
    }


    private byte[] invertByteArray(byte[] in) {
        int length = in.length;
        byte tmp;
        for (int i = 0; i < length / 2; i++) {
            tmp = in[i];
            in[i] = in[length - 1 - i];
            in[length - 1 - i] = tmp;
        }
        return in;
    }

    private int byteArrayToInt(byte[] b) {
        // Each shifted byte is masked so its sign does not spill into higher bits. Bytes 00 00 13
        // 88 give 5000, but an unmasked last byte would turn the result into -120.
        return (b[0] << 24) & 0xff000000 | (b[1] << 16) & 0x00ff0000 | (b[2] << 8) & 0x0000ff00 | b[3] & 0x000000ff;
    }

    private byte[] intToByteArray(final int i) {
        byte[] result = new byte[4];
        result[0] = (byte) ((i >> 24) & 0xff);
        result[1] = (byte) ((i >> 16) & 0xff);
        result[2] = (byte) ((i >> 8) & 0xff);
        result[3] = (byte) (i & 0xff);
        return result;
    }
}
