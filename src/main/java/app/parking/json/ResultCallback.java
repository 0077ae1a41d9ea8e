package app.parking.json;

/**
 * onResult delivers the whole typed code; onCancelled, when that code becomes incomplete again,
 * carries no data.
 */
public interface ResultCallback {

    void onResult(String code);
    void onCancelled();

}
