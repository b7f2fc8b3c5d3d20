package pm;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

import org.apache.http.HttpHost;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Methods taking a ResponseHandler return Object; the others return HttpResponse. Each request form exists with
 * and without an HttpContext.
 */
public interface a_2 {

    HttpResponse a(HttpHost host, HttpRequest request, HttpContext context);

    Object b(HttpUriRequest request, ResponseHandler handler);

    Object c(HttpHost host, HttpRequest request, ResponseHandler handler, HttpContext context);

    HttpResponse d(HttpHost host, HttpRequest request);

    HttpResponse e(HttpUriRequest request, HttpContext context);

    Object f(HttpHost host, HttpRequest request, ResponseHandler handler);

    Object g(HttpUriRequest request, ResponseHandler handler, HttpContext context);

    HttpResponse h(HttpUriRequest request);


}
