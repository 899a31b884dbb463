// Part of the Google Play billing stand-in, under the code's names: a billing result, its response
// code (0 OK, 1 user cancelled, 7 item already owned, 8 item not owned) and message.
package a.b.a.b;

public class h {
    private final int code;
    private final String message;

    h(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String a() {
        return message;
    }

    public int b() {
        return code;
    }
}
