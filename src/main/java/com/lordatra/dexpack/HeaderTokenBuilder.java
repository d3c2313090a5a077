package com.lordatra.dexpack;

import com.lordatra.smi.SmiManager;
import java.net.URI;

public final class HeaderTokenBuilder {
    // Counters stepped by the obfuscator's branch checks
    private static int flowIndex;
    private static long xorKey = -450120563309551043L;
    private static int flowState = 1;
    // Encoded string table read by decode()
    private static char[] encodedChars = {};

    private static String combine(String first, String second) {
        StringBuilder builder = new StringBuilder(decode('\ue83d', 3, 211).intern());
        try {
            builder.append(first.substring(0, 6));
            builder.append(second.substring(0, 6));
            builder.append(first.substring(6));
            builder.append(second.substring(6));
        } catch (IndexOutOfBoundsException e) {
            decode('\0', 20, 0).intern();
            decode('\0', 34, 267).intern();
            decode('\0', 20, 0).intern();
            decode('\0', 12, 301).intern();
            return builder.toString();
        }
        int state = flowState + 27;
        flowIndex = state % 128;
        int parity = state % 2;
        decode('\0', 20, 0).intern();
        decode('\0', 12, 301).intern();
        return builder.toString();
    }

    // Each char of the table entry is xored with its index times the key and with the mask.
    private static String decode(char mask, int length, int offset) {
        char[] chars = new char[length];
        int index = 0;
        int state = flowState + 15;
        flowIndex = state % 128;
        int parity = state % 2;
        for (; index < length; index++) {
            int step = flowState + 39;
            flowIndex = step % 128;
            int stepParity = step % 2;
            chars[index] = (char) (encodedChars[offset + index] ^ index * xorKey ^ mask);
        }
        return new String(chars);
    }

    private static String interleave(String prefix, String hash, String stamp) {
        StringBuilder builder = new StringBuilder(decode('\ue83d', 3, 211).intern());
        decode('\0', 20, 0).intern();
        decode('\ua326', 12, 214).intern();
        decode('\0', 13, 226).intern();
        decode('\0', 9, 239).intern();
        if ((stamp == null || stamp.length() >= 4) && (prefix != null || !prefix.isEmpty())) {
            if (hash == null) {
                int state = flowIndex + 7;
                flowState = state % 128;
                int parity = state % 2;
                if (hash.isEmpty()) {
                    decode('\0', 20, 0).intern();
                    decode('\u7981', 19, 248).intern();
                    return "";
                }
            }
            try {
                builder.append(stamp.charAt(3));
                builder.append(prefix.substring(0, 6));
                builder.append(stamp.charAt(0));
                builder.append(hash.substring(0, 4));
                builder.append(stamp.charAt(2));
                builder.append(prefix.substring(6));
                builder.append(stamp.charAt(1));
                builder.append(hash.substring(4));
            } catch (IndexOutOfBoundsException e) {
                decode('\0', 20, 0).intern();
                decode('\0', 34, 267).intern();
                decode('\0', 20, 0).intern();
                decode('\0', 12, 301).intern();
                return builder.toString();
            }
            int state = flowState + 39;
            flowIndex = state % 128;
            int parity = state % 2;
            decode('\0', 20, 0).intern();
            decode('\0', 12, 301).intern();
            return builder.toString();
        }
        decode('\0', 20, 0).intern();
        decode('\u7981', 19, 248).intern();
        return "";
    }

    private static String buildPrefix() {
        int state = flowIndex + 109;
        flowState = state % 128;
        int parity = state % 2;
        String head = "";
        String tail = "";
        String value = AuthTask.getLogPrefix();
        try {
            if (parity != 0) {
                head = value.substring(2, 8);
                tail = value.substring(18);
            } else {
                head = value.substring(3, 6);
                tail = value.substring(47);
            }
        } catch (IndexOutOfBoundsException e) {
            decode('\0', 20, 0).intern();
            decode('\0', 33, 20).intern();
        }
        String prefix = new StringBuilder().append(head).append(tail).toString();
        decode('\0', 20, 0).intern();
        decode('\0', 13, 53).intern();
        int endState = flowState + 13;
        flowIndex = endState % 128;
        if (endState % 2 != 0) {
            // Deliberate failure on this branch
            int trap = 14 / 0;
        }
        return prefix;
    }

    private static String hashWithHost(String stamp, URI uri) {
        int state = flowState + 21;
        flowIndex = state % 128;
        int parity = state % 2;
        String logPrefix = AuthTask.getLogPrefix();
        if (stamp != null && !stamp.isEmpty()) {
            String host;
            if (uri != null && !AuthTask.connected2) {
                int hostState = flowIndex + 99;
                flowState = hostState % 128;
                boolean trapped = hostState % 2 == 0;
                host = uri.getHost();
                if (trapped) {
                    // Deliberate failure on this branch
                    int trap = 8 / 0;
                }
            } else {
                host = decode('\u41b6', 17, 129).intern();
            }
            StringBuilder builder = new StringBuilder();
            try {
                String hash = HashUtil.hashString(new StringBuilder(logPrefix.substring(8)).append(host)
                        .append(SmiManager.getInstance().getContext().getApplicationContext().getPackageName())
                        .append(stamp).toString());
                for (int index = 3; index < 39; index += 5) {
                    builder.append(hash.charAt(index));
                    int step = flowIndex + 19;
                    flowState = step % 128;
                    int stepParity = step % 2;
                }
            } catch (Exception e) {
                decode('\0', 20, 0).intern();
                decode('\0', 41, 146).intern();
            }
            decode('\0', 20, 0).intern();
            decode('\0', 10, 187).intern();
            decode('\uf5ac', 14, 197).intern();
            return builder.toString();
        }
        decode('\0', 20, 0).intern();
        decode('\0', 18, 111).intern();
        return "";
    }

    private static String hashWithIdentifier(URI uri) {
        int state = flowState + 95;
        flowIndex = state % 128;
        if (state % 2 == 0) {
            if (AcceptedSocket.getIdentifier() != null) {
                int checkState = flowState + 89;
                flowIndex = checkState % 128;
                if (checkState % 2 != 0) {
                    AcceptedSocket.getIdentifier().isEmpty();
                    throw null;
                }
                if (AcceptedSocket.getIdentifier().isEmpty()) {
                    decode('\0', 20, 0).intern();
                    decode('\u8093', 15, 313).intern();
                }
            } else {
                decode('\0', 20, 0).intern();
                decode('\u8093', 15, 313).intern();
            }
            StringBuilder builder = new StringBuilder();
            String logPrefix = AuthTask.getLogPrefix();
            try {
                String hash = HashUtil.hashString(new StringBuilder(logPrefix.substring(8)).append(uri.getHost())
                        .append(SmiManager.getInstance().getContext().getApplicationContext().getPackageName())
                        .append(AcceptedSocket.getIdentifier()).toString());
                for (int index = 3; index < 39; index += 3) {
                    int step = flowIndex + 91;
                    flowState = step % 128;
                    int stepParity = step % 2;
                    builder.append(hash.charAt(index));
                }
            } catch (Exception e) {
                decode('\0', 20, 0).intern();
                decode('\0', 41, 146).intern();
            }
            decode('\0', 20, 0).intern();
            decode('\0', 10, 187).intern();
            decode('\ua973', 10, 328).intern();
            AcceptedSocket.getIdentifier();
            return builder.toString();
        }
        AcceptedSocket.getIdentifier();
        throw null;
    }

    public static String buildToken(int type, URI uri) {
        String token;
        short very = (short) ((AuthTask.getStartTime2() + (System.currentTimeMillis() - AuthTask.getStartedAt())) / 60000L);
        String format = String.format(decode('\0', 4, 66).intern(), Short.valueOf(very));
        decode('\0', 20, 0).intern();
        decode('\0', 13, 70).intern();
        decode('\ua74d', 8, 83).intern();
        decode('\0', 20, 91).intern();
        if (DefaultSettings.PLAIN.getCode() == type) {
            token = AuthTask.getLogPrefix();
        } else if (DefaultSettings.PAIRED.getCode() == type) {
            token = combine(buildPrefix(), hashWithIdentifier(uri));
            int state = flowIndex + 7;
            flowState = state % 128;
            int parity = state % 2;
        } else if (DefaultSettings.INTERLEAVED.getCode() <= type) {
            int state = flowState + 9;
            flowIndex = state % 128;
            int parity = state % 2;
            token = interleave(buildPrefix(), hashWithHost(format, uri), format);
        } else {
            token = "";
        }
        return token;
    }
}
