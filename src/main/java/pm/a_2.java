package pm;

import nm.f_2;
import nm.g_2;

import org.apache.http.HttpHost;

/**
 * Methods taking a b_2 handler return Object; the others return g_2. Each request form exists with
 * and without a um.b_2 context.
 */
public interface a_2 {

    g_2 a(HttpHost host, f_2 request, um.b_2 context);

    Object b(qm.a_2 request, b_2 handler);

    Object c(HttpHost host, f_2 request, b_2 handler, um.b_2 context);

    g_2 d(HttpHost host, f_2 request);

    g_2 e(qm.a_2 request, um.b_2 context);

    Object f(HttpHost host, f_2 request, b_2 handler);

    Object g(qm.a_2 request, b_2 handler, um.b_2 context);

    g_2 h(qm.a_2 request);


}
