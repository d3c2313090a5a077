package app.packet.binary;

/**
 * Each name in TYPE_NAMES sits at a fixed index, so reordering or inserting entries changes which
 * index maps to which name.
 */
public interface PacketProtocol {

    // Packet types.
    String[] TYPE_NAMES = new String[]{
            "CONNECT",
            "DISCONNECT",
            "EVENT",
            "ACK",
            "ERROR",
            "BINARY_EVENT",
            "BINARY_ACK"
    };

    /**
     * Takes packet data in text and binary parts and reports decoded packets.
     */
    interface ParserListener {

        void onText(String text);

        void onBinary(byte[] data);

        void onEnd();

        void onPacket(PacketListener listener);

        interface PacketListener {

            void handle(Packet packet);
        }
    }

    /**
     * Takes a packet and reports the result through a callback.
     */
    interface AckableSender {

        void send(Packet packet, AckCallback ack);

        interface AckCallback {

            void call(Object[] args);
        }
    }
}
