/*
 * Holds a span as a start location plus a length, both Longs.
 */
package jp.co.dalratix.emi.rec_n_share.Model

class Range() {
    var length: Long = 0
    var location: Long = 0
}
