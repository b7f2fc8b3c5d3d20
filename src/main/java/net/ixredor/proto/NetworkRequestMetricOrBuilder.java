package net.ixredor.proto;

import com.google.firebase.perf.v1.NetworkRequestMetric;
import com.google.firebase.perf.v1.f_2;
import com.google.firebase.perf.v1.i_2;
import com.google.protobuf.e0_2;

/**
 * Read-only view of a network request metric. The has methods report whether each optional part is
 * present.
 */
public interface NetworkRequestMetricOrBuilder extends e0_2 {
    boolean hasRequestMetadata();

    boolean hasClientInfo();

    i_2 getClientInfo();

    boolean hasPerfSession();

    NetworkRequestMetric getNetworkRequestMetric();

    f_2 getPerfSession();
}
