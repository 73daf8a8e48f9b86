/*
 * Callback that hands a fixed search term to the view model's setQuery.
 */
package com.music.teezerprime.ui.screens

class SetQueryAction(
    private val viewModel: com.music.teezerprime.ui.viewmodel.SearchViewModel,
    private val term: String
) : () -> Unit {
    override fun invoke() {
        viewModel.setQuery(term)
    }
}
