package app.image;

import java.util.concurrent.CompletableFuture;

public class PendingFetch {
    ImageResource request;
    CompletableFuture<AssetStream> result;
    final BatchLoader owner;

    public PendingFetch(BatchLoader owner, ImageResource request) {
        this.owner = owner;
        this.request = request;
        this.result = new CompletableFuture<>();
    }

    public boolean isActive() {
        return result != null && request.isOwnedBy(this);
    }
}
