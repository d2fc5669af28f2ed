// Stand-in for the emoji library's loader callback: keeps what the font loader last passed to it.
package emoji;

public final class LoaderCallback {
    public Throwable failure;
    public MetadataRepo metadata;

    public void onFailed(Throwable failure) {
        this.failure = failure;
    }

    public void onLoaded(MetadataRepo metadata) {
        this.metadata = metadata;
    }
}
