/*
 * Parameterless callback; the implementer decides what onLoadMore fetches or appends.
 */
package app.gift;

public interface LoadMoreListener {
    public void onLoadMore();
}
