// Replacement for the cube-sdk load-more container: something that asks a handler for the next page.
package in.srain.cube.views.loadmore;

public interface LoadMoreContainer {

    void setLoadMoreHandler(LoadMoreHandler handler);

    /** Ends a load: emptyResult when there is nothing to show, hasMore when another page can be asked for. */
    void loadMoreFinish(boolean emptyResult, boolean hasMore);
}
