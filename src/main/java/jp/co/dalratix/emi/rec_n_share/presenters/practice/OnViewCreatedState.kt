/*
 * Public class declaring no fields, methods or constructor parameters.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.practice

class OnViewCreatedState()
