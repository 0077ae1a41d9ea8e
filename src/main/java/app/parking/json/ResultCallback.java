package app.parking.json;

/**
 * onResult delivers the image as a Base64 string; onCancelled carries no data.
 */
public interface ResultCallback {

    void onResult(String base64Image);
    void onCancelled();

}
