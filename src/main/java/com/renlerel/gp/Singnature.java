/*
 * Builds a request signature: values are ordered by their sorted keys, joined with no separators,
 * a fixed key string is appended, and the result is MD5-hashed into lowercase hex.
 */
package com.renlerel.gp;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

public class Singnature{
    public static String singnature(Map<String, Object> params)
    {
        String singnature = "";
        Object[] names = params.keySet().toArray();
        Arrays.sort(names);
        for(int i = 0 ; i < names.length;i++)
        {
            // Only values are joined, keys are not; for {b:"2", a:"1"} the text is "12" followed
            // by the fixed key.
            singnature+= params.get(names[i]);
        }
        singnature+="YOUR_SIGN_KEY";
        singnature=md5(singnature).toLowerCase();
        return singnature;
    }
    public static String md5(String str)   {
        String digestHexStr = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes("utf-8"));
            byte digestArray[] = digest.digest();
            digestHexStr=getMD5String(digestArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string if hashing throws.
        return digestHexStr;
    }
    private static String getMD5String(byte[] bytes) {
        StringBuffer sb=new StringBuffer("");
        for (int i = 0; i < bytes.length; i++) {
            int temp=bytes[i];
            if (temp<0) {
                // Maps the signed byte to 0..255, e.g. -1 becomes 255 and prints as "ff".
                temp+=256;
            }
            if (temp<16) {
                // Pads values below 16 so each byte gives exactly two hex digits, e.g. 10 gives
                // "0a".
                sb.append("0");
            }
            sb.append(Integer.toHexString(temp));
        }
        return sb.toString();
    }
}
