package com.lordatra.dexpack;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigParser {
    private static int stepCounter;
    private static int stepCounter_0 = 1;
    private static boolean swapFlag = true;
    private static boolean rawFlag = true;
    private static char[] byteTable = new char[] {};
    private static int mask = 288;
    
    private String first = "";
    private String second = "";
    private String third = "";

    public ConfigParser() {}

    public ConfigParser(JSONObject json) throws JSONException {
        if (json != null) {
            if (json.has(substr(null, null, 127, "").intern()) && !json.isNull(substr(null, null, 127, "").intern())) {
                this.first = json.getString(substr(null, null, 127, "").intern());
            }
            
            if (json.has(substr(null, null, 127, "").intern()) && !json.isNull(substr(null, null, 127, "").intern())) {
                this.second = json.getString(substr(null, null, 127, "").intern());
            }
            
            if (json.has(substr(null, null, 127, "").intern()) && !json.isNull(substr(null, null, 127, "").intern())) {
                this.third = json.getString(substr(null, null, 127, "").intern());
            }
            
            if (json.has(substr(null, null, 127, "").intern()) && !json.isNull(substr(null, null, 127, "").intern())) {
                json.getString(substr(null, null, 127, "").intern());
            }
        }
    }

    public final String getFieldOne() {
        stepCounter_0 = (stepCounter + 59) % 128;
        String result;
        if (stepCounter_0 % 2 == 0) {
            result = this.first;
            int divideByZero = 73 / 0;
        }
        result = this.first;
        return result;
    }

    public final String getFieldTwo() {
        stepCounter = (stepCounter_0 + 15) % 128;
        int isEven = stepCounter % 2;
        
        String result = this.second;
        stepCounter_0 = (stepCounter + 7) % 128;
        int verification = stepCounter_0 % 2;
        
        return result;
    }

    public final String getFieldThree() {
        stepCounter = (stepCounter_0 + 27) % 128;
        int isEven = stepCounter % 2;
        
        String result = this.third;
        stepCounter_0 = (stepCounter + 61) % 128;
        int verification = stepCounter_0 % 2;
        
        return result;
    }

    private static String substr(int[] codes, String source, int count, String data) {
        try {
            byte[] byteData = data == null ? null : data.getBytes("");
            char[] charSource = source == null ? null : source.toCharArray();
            char[] lookupTable = byteTable;
            int keyIndex = mask;
            String result;

            if (rawFlag) {
                stepCounter = (stepCounter_0 + 49) % 128;
                int parity = stepCounter % 2;
                
                int length = byteData.length;
                char[] ch = new char[length];
                
                for (int i = 0; !(i >= length); i++) {
                    ch[i] = (char) (lookupTable[byteData[(length - i) - 1] + count] - keyIndex);
                }
                
                result = new String(ch);
                
            } else if (swapFlag) {
                int length = charSource.length;
                char[] ch = new char[length];
                
                stepCounter = (stepCounter_0 + 73) % 128;
                int check = stepCounter % 2;
                
                for (int i = 0; i < length; i++) {
                    ch[i] = (char) (lookupTable[charSource[(length - i) - 1] - count] - keyIndex);
                }
                
                result = new String(ch);
                
            } else {
                int length = codes.length;
                char[] ch = new char[length];
                
                for (int i = 0; i < length; i++) {
                    ch[i] = (char) (lookupTable[codes[(length - i) - 1] - count] - keyIndex);
                }
                
                result = new String(ch);
            }
            
            return result;
            
        } catch (Throwable exception) {
            throw sneakyThrow(exception);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
