/* Stand-in for play-services-nearby's Message (see Nearby). */
package com.google.android.gms.nearby.messages;

public class Message {
    public static final String MESSAGE_NAMESPACE_RESERVED = "__reserved_namespace";
    public static final String MESSAGE_TYPE_EDDYSTONE_UID = "__eddystone_uid";

    private final byte[] content;
    private final String namespace;
    private final String type;

    public Message(byte[] content, String namespace, String type) {
        this.content = content;
        this.namespace = namespace;
        this.type = type;
    }

    public byte[] getContent() { return content; }
    public String getNamespace() { return namespace; }
    public String getType() { return type; }
}
