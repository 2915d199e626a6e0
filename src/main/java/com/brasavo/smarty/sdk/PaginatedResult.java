/*
 * One page of a paged request's result, with the number of results over all pages.
 */
package com.brasavo.smarty.sdk;

import java.util.List;

public class PaginatedResult<T> {

    private List<T> content;
    private int totalNumberOfResults;

    PaginatedResult(List<T> content, int totalNumberOfResults) {
        this.content = content;
        this.totalNumberOfResults = totalNumberOfResults;
    }

    public List<T> getContent() {
        return content;
    }

    public int getTotalNumberOfResults() {
        return totalNumberOfResults;
    }
}
