/*
 * Holds a packet's type, id, namespace, payload, query and attachment count; type and id stay -1
 * unless a constructor or caller sets them.
 */
package app.packet.binary;

public class Packet<T> {

    public int type = -1;
    public int id = -1;
    public String namespace;
    public T data;
    public String query;
    public int attachmentCount;

    public Packet() {
        super();
    }

    public Packet(int type) {
        super();
        this.type = type;
    }

    public Packet(int type, T data) {
        super();
        this.type = type;
        this.data = data;
    }
}
