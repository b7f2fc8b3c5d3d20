/*
 * Read accessors shared by a network request metric message and its builder, with has-checks for
 * optional request metadata, client info and session.
 */
package net.ixredor.proto;

import com.google.firebase.perf.v1.NetworkRequestMetric;
import com.google.firebase.perf.v1.ApplicationInfo;
import com.google.firebase.perf.v1.PerfSession;
import com.google.protobuf.MessageLiteOrBuilder;

public interface NetworkRequestMetricOrBuilder extends MessageLiteOrBuilder {
    boolean hasRequestMetadata();

    boolean hasClientInfo();

    ApplicationInfo getClientInfo();

    boolean hasPerfSession();

    NetworkRequestMetric getNetworkRequestMetric();

    PerfSession getPerfSession();
}
