/*
 * Stand-in for SwipyRefreshLayout's direction: the side a refresh was pulled from. The support
 * SwipeRefreshLayout behind the stand-in is pulled from the top only.
 */
package com.orangegangsters.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP
}
