package com.lordatra.dexpack;

import android.content.Context;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.banalytics.AnalyticsManager;
import com.lordatra.smi.banalytics.TrafficMeter;

public final class SdStatusMessages {

    private static int flowCounter = 1;
    private static Context appContext;
    private static long xorKey;
    private static char[] encodedChars;
    private static String availableText;
    private static String defaultStatusText;
    private static String statusFourText;
    private static String statusFiveText;
    private static String statusSixText;
    private static String statusSevenText;
    private static String statusEightText;
    private static String statusNineText;
    private static String healthCheckFailureText;
    private static String formatTemplate;
    private static int lastStatusCode;
    private static boolean statusResolved;
    private static int flowMarker;

    static {
        initKeys();
        String sharedStatusText = decodeString(133, 25, '\uf973').intern();
        decodeString(100, 5, '\u14ce').intern();
        availableText = decodeString(105, 28, '\u3201').intern();
        defaultStatusText = sharedStatusText;
        statusFourText = sharedStatusText;
        statusFiveText = sharedStatusText;
        statusSixText = sharedStatusText;
        statusSevenText = sharedStatusText;
        statusEightText = sharedStatusText;
        statusNineText = sharedStatusText;
        healthCheckFailureText = decodeString(158, 79, '\u8303').intern();
        formatTemplate = decodeString(237, 9, '\0').intern();
        lastStatusCode = -1;
        statusResolved = false;
        flowMarker = (flowCounter + 73) % 128;
    }

    static void initKeys() {
        xorKey = -4478677641546593781L;
        encodedChars = new char[]{};
    }

    /**
     * Decodes an obfuscated string from the encoded character table.
     */
    private static String decodeString(int off, int len, char k) {
        int step = flowCounter + 41;
        flowMarker = step % 128;
        char[] res = new char[len];
        int idx = step % 2 != 0 ? 1 : 0;
        while (idx < len) {
            res[idx] = (char) (int) (encodedChars[off + idx] ^ idx * xorKey ^ k);
            idx++;
            flowMarker = (flowCounter + 45) % 128;
        }
        return new String(res);
    }

    public static void setContext(Context context) {
        int counter = flowCounter + 43;
        flowMarker = counter % 128;
        if (counter % 2 == 0)
            SdStatusMessages.appContext = context;
        else {
            SdStatusMessages.appContext = context;
            int e = 78 / 0;
        }
        flowMarker = (flowCounter + 35) % 128;
    }

    public static Context getContext() {
        int step = flowMarker + 17;
        int counter = step % 128;
        flowCounter = counter;
        Context context = appContext;
        if (step % 2 == 0) {
            int e = 18 / 0;
        }
        counter += 17;
        flowMarker = counter % 128;
        if (counter % 2 != 0) {
            throw new NullPointerException();
        }
        return context;
    }

    /**
     * Returns true once a status was resolved as available and the last status code
     * is now neither available nor unset.
     */
    public static boolean isAvailable() {
        int step = flowMarker + 7;
        int counter = step % 128;
        flowCounter = counter;

        boolean ret = false;

        if (statusResolved) {
            counter += 57;
            flowMarker = counter % 128;
            if (lastStatusCode != SdState.SD_AVAILABLE.getStatusCode() && lastStatusCode != -1) {
                ret = true;
            }
        }
        if (!ret) {
            flowMarker = (flowCounter + 109) % 128;
        }
        decodeString(46, 26, '\u644e').intern();
        return ret;
    }

    protected static String getStatusTextFor(int smiStatusCode) {
        String ret;

        int step = flowMarker + 11;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            SdState.SD_AVAILABLE.getStatusCode();
            throw new NullPointerException();
        }
        if (smiStatusCode == SdState.SD_AVAILABLE.getStatusCode()) {
            ret = availableText;
            if (AuthTask.environment == Environment.TERTIARY || AuthTask.environment == Environment.SECONDARY) {
                ret = appendUsageStats(ret);
            }
            flowMarker = (flowCounter + 11) % 128;
        } else {
            ret = selectStatusText(smiStatusCode);
        }
        return ret;
    }

    protected static String selectStatusText(int smiStatusCode) {
        decodeString(0, 17, '\u0000').intern();
        decodeString(17, 18, '\u0000').intern();
        String selectedText;
        lastStatusCode = smiStatusCode;

        if (smiStatusCode == SdState.SD_AVAILABLE.getStatusCode()) {
            flowMarker = (flowCounter + 11) % 128;
            selectedText = availableText;
            if (AuthTask.environment != Environment.PRIMARY) {
                int step = flowCounter + 5;
                flowMarker = step % 128;

                if (step % 2 != 0) {
                    int e = 98 / 0;
                } else {
                    if (AuthTask.environment == Environment.SECONDARY) {
                        selectedText = appendUsageStats(selectedText);
                    }
                }
            } else {
                selectedText = appendUsageStats(selectedText);
            }
            statusResolved = true;
        } else if (smiStatusCode == 4) {
            flowCounter = (flowMarker + 27) % 128;

            selectedText = statusFourText;
        } else if (smiStatusCode == 5) {
            flowCounter = (flowMarker + 7) % 128;

            selectedText = statusFiveText;
        } else if (smiStatusCode == 6) {
            selectedText = statusSixText;
        } else if (smiStatusCode == 7) {
            selectedText = statusSevenText;
        } else if (smiStatusCode == 8) {
            flowMarker = (flowCounter + 103) % 128;

            selectedText = statusEightText;
        } else if (smiStatusCode == 9) {
            selectedText = statusNineText;
        } else if (smiStatusCode == SdReason.SD_NOT_AVAILABLE_GW_HEALTH_CHECK_FAILURE.getStatusCode()) {
            selectedText = healthCheckFailureText;
        } else {
            selectedText = defaultStatusText;
        }
        return selectedText;
    }

    public static int getLastStatusCode() {
        int step = flowMarker + 31;
        flowCounter = step % 128;
        int offset;
        int length;
        if (step % 2 != 0) {
            statusResolved = false;
            offset = 72;
            length = 28;
        } else {
            statusResolved = false;
            offset = 66;
            length = 67;
        }
        decodeString(offset, length, '\u6316').intern();
        int returnVal = lastStatusCode;
        step = flowCounter + 41;
        flowMarker = step % 128;

        if (step % 2 != 0) {
            throw new NullPointerException();
        }

        return returnVal;
    }

    /**
     * Set all status strings
     *
     * @param available             text for the available status
     * @param healthCheck           text for any status code without its own text
     * @param four                  text for status code 4
     * @param five                  text for status code 5
     * @param six                   text for status code 6
     * @param seven                 text for status code 7
     * @param eight                 text for status code 8
     * @param nine                  text for status code 9
     * @param dataBalFormatTemplate the data Balance format template
     */
    public static void setStatusTexts(String available,
                                      String healthCheck,
                                      String four,
                                      String five,
                                      String six,
                                      String seven,
                                      String eight,
                                      String nine,
                                      String dataBalFormatTemplate) {
        int counter = (flowMarker + 77) % 128;
        flowCounter = counter;

        availableText = available;
        defaultStatusText = healthCheck;
        statusFourText = four;
        statusFiveText = five;
        statusSixText = six;
        statusSevenText = seven;
        statusNineText = nine;
        statusEightText = eight;
        formatTemplate = dataBalFormatTemplate;
        int step = counter + 5;
        flowMarker = step % 128;

        if (step % 2 != 0) {
            throw new NullPointerException();
        }
    }

    private static String appendUsageStats(String statusText) {
        long bytesUsedInSession = AnalyticsManager.getInstance().getSessionStats().getCounterValue();
        AnalyticsManager.getInstance().getDataUsage();
        long allowueBytesConsumed = TrafficMeter.getTotalMegabytes();
        String template = formatTemplate;
        if (template != null && !template.isEmpty() && bytesUsedInSession > 0) {
            int counter = flowCounter;
            flowMarker = (counter + 13) % 128;
            if (allowueBytesConsumed > 0) {
                counter += 85;
                flowMarker = counter % 128;

                boolean firstMarkerFound;
                if (counter % 2 != 0) {
                    firstMarkerFound = formatTemplate.contains(decodeString(73, 3, '\u862a').intern());
                } else {
                    firstMarkerFound = formatTemplate.contains(decodeString(35, 2, '\u862a').intern());
                }
                if (firstMarkerFound && formatTemplate.contains(decodeString(37, 2, '\u0000').intern())) {
                    String formattedString = String.format(
                            formatTemplate.replace(decodeString(35, 2, '\u862a').intern(), decodeString(39, 2, '\ua33c').intern()).replace(decodeString(37, 2, '\u0000').intern(), decodeString(39, 2, '\ua33c').intern()),
                            bytesUsedInSession, allowueBytesConsumed);
                    statusText = String.format(decodeString(41, 5, '\u5bb4').intern(), statusText, formattedString);
                    flowCounter = (flowMarker + 21) % 128;
                }
            }
        }
        flowCounter = (flowMarker + 105) % 128;
        return statusText;
    }

}
