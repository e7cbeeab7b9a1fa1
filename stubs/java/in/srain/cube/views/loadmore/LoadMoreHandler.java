// Replacement for the cube-sdk load-more handler: asked for the next page.
package in.srain.cube.views.loadmore;

public interface LoadMoreHandler {

    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
