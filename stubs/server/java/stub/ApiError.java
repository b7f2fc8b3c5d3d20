// Stand-in for the app's rental API server (errors): an answer with a non-zero err code, thrown
// by a handler and written by StubServer as the {err, errdesc, res} envelope (always HTTP 200).
package stub;

import com.google.gson.JsonElement;

final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int err;
    final JsonElement res;

    ApiError(int err, String desc) {
        this(err, desc, null);
    }

    ApiError(int err, String desc, JsonElement res) {
        super(desc);
        this.err = err;
        this.res = res;
    }
}
