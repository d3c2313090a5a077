package app.packet.binary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** A packet's binary attachments leave it as placeholders and buffers, and come back in their places. */
public class BinaryPacketCodecTest {

    @Test
    public void binaryAttachmentsRoundTrip() throws Exception {
        byte[] photo = {1, 2, 3};
        byte[] voice = {4, 5};
        JSONObject data = new JSONObject().put("name", "upload").put("photo", photo)
                .put("parts", new JSONArray().put("text").put(voice));

        BinaryPacketCodec.EncodedPacket encoded = BinaryPacketCodec.encodePacket(new Packet<>(5, data));
        assertEquals(2, encoded.packet.attachmentCount);
        assertArrayEquals(new byte[][] {photo, voice}, encoded.buffers);
        JSONObject placeholder = ((JSONObject) encoded.packet.data).getJSONArray("parts").getJSONObject(1);
        assertEquals(1, placeholder.getInt("num"));

        JSONObject decoded = (JSONObject) BinaryPacketCodec.decodePacket(encoded.packet, encoded.buffers).data;
        assertEquals("upload", decoded.getString("name"));
        assertArrayEquals(photo, (byte[]) decoded.get("photo"));
        assertArrayEquals(voice, (byte[]) decoded.getJSONArray("parts").get(1));
        assertEquals(-1, encoded.packet.attachmentCount);
    }
}
