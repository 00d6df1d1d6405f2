/** Stand-in for Google Play services' DataApi (wearable): keeps the put requests; no watch receives them. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import java.util.ArrayList;
import java.util.List;

public class DataApi {
    private final List<PutDataRequest> putRequests = new ArrayList<>();

    /**
     * The real DataApi gives a DataItemResult here, not a Status.
     */
    public PendingResult<Status> putDataItem(GoogleApiClient client, PutDataRequest request) {
        putRequests.add(request);
        return new PendingResult<>(new Status(0));
    }

    /** For tests: the requests put so far. */
    public List<PutDataRequest> getPutRequests() {
        return new ArrayList<>(putRequests);
    }

    /** For tests: forgets the requests. */
    public void clear() {
        putRequests.clear();
    }
}
