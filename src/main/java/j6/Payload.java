package j6;

/**
 * A payload that a DualSourceProvider hands out from its primary or secondary source. No caller
 * reads members of it yet.
 */
public interface Payload {
}
