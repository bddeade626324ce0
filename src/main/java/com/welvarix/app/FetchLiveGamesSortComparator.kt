/*
 * Sorts live games by ascending startsAtMs, casting both compared elements to LiveGame.
 */
package com.welvarix.app

internal class FetchLiveGamesSortComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = (a as NativeLiveActivity.LiveGame).startsAtMs.compareTo((b as NativeLiveActivity.LiveGame).startsAtMs)
}
