/*
 * Single-method callback interface; implementers supply onLoadMore, which takes and returns
 * nothing.
 */
package com.mellevel.www.mellevel;

public interface OnLoadMoreListener {

    void onLoadMore();

}
