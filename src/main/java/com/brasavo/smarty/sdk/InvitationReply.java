/*
 * The answer to an invitation: its type, sent to the server as the type's code, and data that
 * echoes the invitation's "$invPackageId" so the inviter can match it. An expiry has no data.
 */
package com.brasavo.smarty.sdk;

import java.util.Locale;

public class InvitationReply {

    public enum Type {
        ACCEPT(0),
        REFUSE(1),
        EXPIRED(255);

        private final int code;

        Type(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Null for a code that is none of these.
         */
        static Type fromCode(int code) {
            for (Type type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return null;
        }
    }

    private Type type;
    private Data data;

    public InvitationReply(Type type, Data data) {
        this.type = type;
        this.data = data;
    }

    public Type getType() {
        return type;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s type: %s, data: %s}", getClass().getSimpleName(), type, data);
    }
}
