package h3;

/** Told by whoever deletes a saved file how the deletion went. */
public interface DeleteCallback {
    void onDeleteSuccessful();

    /**
     * message says why the deletion failed.
     */
    void onDeleteFailed(String message);
}
