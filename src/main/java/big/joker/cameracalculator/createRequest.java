/*
 * Wraps base64 JPEG text as a data URL in its one field, src, which Gson writes under that name.
 */
package big.joker.cameracalculator;

/**
 * The JSON body that MathActivity.MathTask posts to the recognition server, through Gson.
 */
public class createRequest {

    String src;

    public createRequest(String img) {
        src = "data:image/jpeg;base64," + img;
    }
}
