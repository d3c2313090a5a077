package com.lordatra.dexpack;

public final class ConfigStrings {
    private static int guardIndex = 1;

    private static char[] charTable;

    private static long seedValue;

    public static String blankText;

    private static int sequenceCounter;

    public static String domain;
    static void initConstants() {
        seedValue = 1912850477351054337L;
        charTable = new char[] {};
    }
    static {
        initConstants();


        blankText = "";

        scheme = decodeChars(15, 7, (char) 0).intern();

        domain = decodeChars(15, 7, (char) 0).intern();

        path = decodeChars(15, 7, (char) 0).intern();


        int next = guardIndex + 3;
        sequenceCounter = next % 128;
        if (next % 2 != 0) {
            int trap = 8 / 0;
        }
    }

    static String decodePrefix() {
        int next = sequenceCounter + 53;
        guardIndex = next % 128;
        int start;
        int count;
        if (next % 2 != 0) {
            start = 0;
            count = 15;
        } else {
            start = 1;
            count = 49;
        }
        return decodeChars(start, count, '\u5137').intern();
    }

    private static String decodeChars(int start, int count, char ch) {
        char[] arr = new char[count];
        int next = sequenceCounter + 59;
        guardIndex = next % 128;
        int idx = 0;
        while (idx < count) {
            next = guardIndex + 69;
            sequenceCounter = next % 128;
            if (next % 2 == 0) {
                arr[idx] =
                        (char) (charTable[start + idx] ^ idx * seedValue ^ ch);
                idx += 1;
                continue;
            }
            arr[idx] = (char) (charTable[start % idx] % (idx | seedValue) | ch);
            idx += 6;
        }
        return new String(arr);
    }


    public static final class Tokens {

        private static int sequenceCounter;

        private static int guardIndex;

        public static final String combined;

        private static char decodeKey1;

        private static char decodeKey2;

        private static char decodeKey3;

        private static char decodeKey4;

        static {
            guardIndex = 1;
            initChars();
            combined = new StringBuilder()
                            .append(ConfigStrings.decodePrefix())

                            .append(decodeString("").intern())

                            .append(decodeString("").intern())

                            .toString();
            int next = sequenceCounter + 117;
            guardIndex = next % 128;
        }

        private static String decodeString(String str) {
            char[] in = str != null ? str.toCharArray() : null;
            char[] out = new char[in.length];
            char[] ar = new char[2];
            int next = guardIndex + 5;
            sequenceCounter = next % 128;
            for (int idx = 0; idx < in.length; idx += 2) {
                next = guardIndex + 5;
                sequenceCounter = next % 128;
                ar[0] = in[idx];
                ar[1] = in[idx + 1];
                TeaDecipher.decipherBlock(
                        ar, decodeKey1, decodeKey2, decodeKey3, decodeKey4);
                out[idx] = ar[0];
                out[idx + 1] = ar[1];
            }
            // The first decoded char holds the length of the text that follows it
            return new String(out, 1, out[0]);
        }

        static void initChars() {
            decodeKey1 = 37131;
            decodeKey2 = 4105;
            decodeKey3 = 15471;
            decodeKey4 = 25682;
        }
    }

    public static String scheme;

    public static String path;
}
