package app.packet.binary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to encode / decode binary data inside Packet objects.
 */
public class BinaryPacketCodec {

    private static final Logger LOGGER = Logger.getLogger(BinaryPacketCodec.class.getName());

    /**
     * Extracts the binary buffers from an object, replacing them with
     * simple placeholder objects.
     *
     * @param data    The object to analyze
     * @param buffers The list of buffers (output)
     * @return The transformed object
     */
    private static Object extractBinary(Object data, List<byte[]> buffers) {
        // Input containers are never modified: arrays and objects are copied into new ones, so the
        // caller's data keeps its byte arrays. Null stays null.
        if (data == null) {
            return null;
        }
        // If this object is a Byte Buffer, replace it by a placeholder
        if (data instanceof byte[]) {
            JSONObject placeholder = new JSONObject();
            try {
                placeholder.put("_placeholder", true);
                // num is the list size before the add below, so it equals the buffer's index: the
                // first byte array gets 0, the second 1.
                placeholder.put("num", buffers.size());
            } catch (JSONException e) {
                LOGGER.log(Level.WARNING, "An error occured while putting data to JSONObject", e);
                // A failure here returns null before the buffer is added, so later indices stay in
                // step with the list.
                return null;
            }
            buffers.add((byte[]) data);
            return placeholder;
        }
        // If this object is an array, we have to parse each item
        else if (data instanceof JSONArray) {
            JSONArray dataArray = new JSONArray();
            JSONArray objs = (JSONArray) data;
            for (int i = 0, l = objs.length(); i < l; ++i) {
                try {
                    dataArray.put(i, extractBinary(objs.get(i), buffers));
                } catch (JSONException e) {
                    LOGGER.log(Level.WARNING, "An error occured while putting packet data to JSONObject", e);
                    // A failure on one item discards the whole array, not only that item.
                    return null;
                }
            }
            return dataArray;
        }
        // If this object is an object, we have to parse each key
        else if (data instanceof JSONObject) {
            JSONObject dataObj = new JSONObject();
            JSONObject targetObj = (JSONObject) data;
            for (Iterator<String> it = targetObj.keys(); it.hasNext(); ) {
                String key = it.next();
                try {
                    dataObj.put(key, extractBinary(targetObj.get(key), buffers));
                } catch (JSONException e) {
                    LOGGER.log(Level.WARNING, "An error occured while putting data to JSONObject", e);
                    return null;
                }
            }
            return dataObj;
        }
        // Strings, numbers, booleans and other leaf values pass through unchanged.
        return data;
    }

    /**
     * Puts binary buffers back in the original object
     *
     * @param data    The original object
     * @param buffers The array of buffers
     * @return The object with binary data restored
     */
    private static Object restoreBinary(Object data, byte[][] buffers) {
        // If this object is an array, we have to parse each item
        if (data instanceof JSONArray) {
            // Unlike extractBinary, this rewrites arrays and objects in place, so the caller's
            // structure is changed.
            JSONArray dataArray = (JSONArray) data;
            for (int i = 0, l = dataArray.length(); i < l; ++i) {
                try {
                    dataArray.put(i, restoreBinary(dataArray.get(i), buffers));
                } catch (JSONException e) {
                    LOGGER.log(Level.WARNING, "An error occured while putting packet data to JSONObject", e);
                    return null;
                }
            }
            return dataArray;
        }
        // If this object is an object, we have to parse each key
        else if (data instanceof JSONObject) {
            JSONObject obj = (JSONObject) data;
            // If this object is binary data, replace it by the corresponding buffer
            if (obj.optBoolean("_placeholder")) {
                // A missing num gives -1, and any index outside buffers yields null instead of
                // throwing; num 2 with two buffers gives null.
                int index = obj.optInt("num", -1);
                return (index >= 0 && index < buffers.length ? buffers[index] : null);
            }
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                try {
                    obj.put(key, restoreBinary(obj.get(key), buffers));
                } catch (JSONException e) {
                    LOGGER.log(Level.WARNING, "An error occured while putting data to JSONObject", e);
                    return null;
                }
            }
            return obj;
        }
        // Byte arrays, null and leaf values are returned unchanged.
        return data;
    }

    /**
     * Encodes a packet and returns an object containing the packet,
     * containing placeholders, and an array of binary data buffers.
     *
     * @param packet The packet to encode
     * @returns Encoded packet
     */
    public static EncodedPacket encodePacket(Packet packet) {
        List<byte[]> buffers = new ArrayList<>();
        // The packet is modified in place: its data now holds placeholders instead of byte arrays.
        packet.data = extractBinary(packet.data, buffers);
        // attachmentCount equals the buffer count; data holding two byte arrays gives 2, with
        // placeholders num 0 and 1.
        packet.attachmentCount = buffers.size();
        EncodedPacket encodedPacket = new EncodedPacket();
        encodedPacket.packet = packet;
        encodedPacket.buffers = buffers.toArray(new byte[buffers.size()][]);
        return encodedPacket;
    }

    /**
     * Decodes a packet with binary placeholders by reconstructing
     * the binary buffers from the binary buffer list.
     *
     * @param encodedPacket Encoded packet (non binary)
     * @param buffers       Binary data buffers
     * @returns Decoded packet
     */
    public static Packet decodePacket(Packet encodedPacket, byte[][] buffers) {
        // buffers must keep the encoding order, since each placeholder's num is an index into it.
        encodedPacket.data = restoreBinary(encodedPacket.data, buffers);
        // attachmentCount is reset to -1 whatever the number of buffers restored.
        encodedPacket.attachmentCount = -1;
        return encodedPacket;
    }

    /**
     * Pairs the placeholder packet with its buffers; buffers[i] belongs to the placeholder whose
     * num is i.
     */
    public static class EncodedPacket {

        public Packet packet;
        public byte[][] buffers;
    }
}
