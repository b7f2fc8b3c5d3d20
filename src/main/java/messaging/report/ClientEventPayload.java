/*
 * Immutable holder of a Firebase MessagingClientEvent, made through Builder and encoded to bytes
 * by ProtoEncoderDoNotUse.
 */
package messaging.report;

import com.google.firebase.messaging.ProtoEncoderDoNotUse;
import com.google.firebase.messaging.reporting.MessagingClientEvent;

public final class ClientEventPayload {

    /**
     * Built from a fresh Builder, so its event is null.
     */
    public static final ClientEventPayload EMPTY = builder().build();

    public final MessagingClientEvent event;

    public ClientEventPayload(MessagingClientEvent event) {
        this.event = event;
    }

    public static Builder builder() {
        return new Builder();
    }

    public MessagingClientEvent getEvent() {
        return event;
    }

    public byte[] toBytes() {
        return ProtoEncoderDoNotUse.encode(this);
    }


    public static final class Builder {

        public MessagingClientEvent event = null;

        public ClientEventPayload build() {
            return new ClientEventPayload(event);
        }

        public Builder setEvent(MessagingClientEvent event) {
            this.event = event;
            return this;
        }
    }
}
