/** 一个静态类，把读到的字节放进显示 */
public final class CharDecoder {
    /** 每两个字节（低字节在前）组成一个字符 */
    public static final String decodeChars(byte[] bytes, int len) {
        int p = 0, low, high;
        StringBuffer result = new StringBuffer("");
        // Each pass consumes two bytes, the low one first.
        while(p < len) {
            low = bytes[p++];
            // Adding 256 turns signed bytes into 0..255, so the bytes 0x2D then 0x4E give the char
            // 0x4E2D.
            if(low < 0) low += 256;
            high = bytes[p++];
            if(high < 0) high += 256;
            result.append((char)(low + (high << 8))); //放进去
        }
        return result.toString();
    }

}
