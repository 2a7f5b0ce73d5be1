/*
 * Static, stateless helpers for two-digit zero padding and for converting between hex text and
 * bytes.
 */
package app.ui.util;

import java.text.DecimalFormat;

//16进制处理类
public class HexUtil {
    static {
        "0123456789ABCDEF".toCharArray();
    }

     public static String formatDouble(double num){
        // The pattern "00" gives at least two integer digits and no fraction, e.g. 5 → "05", 123 →
        // "123", 7.6 → "08".
        DecimalFormat nf=new DecimalFormat("00");
        return nf.format(num);
    }
    public static String formatInt(int num){
        DecimalFormat nf=new DecimalFormat("00");
        return nf.format(num);
    }
    public static String padZero(String value)
    {
        // Only a value of exactly one character is padded; null, empty and longer strings come
        // back unchanged.
        if (value !=null && value.length() == 1)
        {
            value = "0" + value;
        }
        return value;
    }
    public static byte[] hexToBytes(String hexString) {
        // An odd trailing character is ignored, e.g. "0AF" → one byte 0x0A.
        int length = hexString.length() / 2;
        System.out.println(length);
        byte[] resp = new byte[length];
        for(int i=0;i<length;i++){
            int indexA = i*2;
            int indexB = indexA+1;
            // Each pair is parsed in radix 16, so "FF" gives 255, which the cast turns into -1. A
            // non-hex character throws NumberFormatException.
            resp[i] = (byte) Integer.parseInt(hexString.substring(indexA,indexB)+hexString.substring(indexB,indexB+1), 16);
        }
        return resp;
    }
    public static String stringToHex(String s){
        char[] hex_array = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder();
        byte[] bytes = s.getBytes();
        for(byte b: bytes){
            // The masks keep negative bytes within 0–15 per nibble, e.g. 'A' (0x41) → "41".
            sb.append(hex_array[(b&0xF0)>>4]);
            sb.append(hex_array[b&0x0F]);
        }
        return sb.toString().trim();
    }

}
