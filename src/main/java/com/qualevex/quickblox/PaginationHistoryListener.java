package com.qualevex.quickblox;

/**
 * Asked by the chat adapter when its first row is shown: load the next page of older messages.
 */
public interface PaginationHistoryListener {
    void downloadMore();
}
