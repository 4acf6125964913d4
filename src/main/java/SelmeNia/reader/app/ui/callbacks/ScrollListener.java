package SelmeNia.reader.app.ui.callbacks;

/** The host of the lists: scroll the current list to its top, or refresh it. */
public interface ScrollListener {
    void scrollToTopOrRefresh(int position, boolean scrollToTop);
}
