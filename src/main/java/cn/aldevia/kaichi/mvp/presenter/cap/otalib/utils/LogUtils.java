/*
 * Turns a byte array into a bracketed list of unpadded lowercase hex values for logging, so {0x0A,
 * 0xFF} becomes "[ a ff ]" and null becomes "null".
 */
package cn.aldevia.kaichi.mvp.presenter.cap.otalib.utils;

public class LogUtils {
    public static String byteArray2Str(byte[] b){
        if(b == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        for (int i=0; i<b.length;i++){
            String s = Integer.toHexString(b[i] & 0xFF);
            sb.append(s).append(" ");
        }
        sb.append("]");
        return sb.toString();
    }
}
