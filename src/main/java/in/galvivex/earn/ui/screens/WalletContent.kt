/*
 * Renders the wallet screen body: a loading view during a first load, an error view with a reload
 * action if it failed, otherwise one lazy list whose rows follow walletTab. WalletSummary receives
 * walletTab, and credit and debit rows receive selected.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `in`.galvivex.earn.data.HistoryRow
import `in`.galvivex.earn.data.WalletResponse
import `in`.galvivex.earn.ui.ErrorState
import `in`.galvivex.earn.ui.Loader
import `in`.galvivex.earn.ui.Loading

/** One scrollable list holds the header and the rows of the active tab. */
@Composable
fun BoxScope.WalletContent(
    response: WalletResponse?, wallet: Loader<WalletResponse>,
    walletTab: MutableState<String>, selected: MutableState<HistoryRow?>,
) {
    // A non-null response takes precedence, so an existing response stays shown even while
    // wallet.loading is true.
    when {
        response == null && wallet.loading -> Loading()
        // Uses a fixed message when the loader holds no error text.
        response == null -> ErrorState(wallet.error ?: "Could not load.", ReloadLoaderAction(wallet))
        else -> {
            // Rows whose kind is neither value appear in no tab.
            val credits = response.history.filter { it.kind == "CREDIT" }
            val debits = response.history.filter { it.kind == "DEBIT" }
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                item { WalletSummary(response, walletTab) }
                if (walletTab.value == "CREDIT") {
                    // Keys join txnRef and kind, e.g. "T9" and "CREDIT" give "T9CREDIT"; duplicate
                    // keys make LazyColumn throw.
                    if (credits.isEmpty()) item { CreditsEmpty() } else items(credits.size, key = { credits[it].txnRef + credits[it].kind }) { CreditRow(credits[it], selected) }
                }
                if (walletTab.value == "DEBIT") {
                    when {
                        // Withdrawals are listed only when there are no debit rows.
                        debits.isEmpty() && response.withdrawals.isEmpty() -> item { DebitsEmpty() }
                        debits.isNotEmpty() -> items(debits.size, key = { debits[it].txnRef + debits[it].kind }) { DebitRow(debits[it], selected) }
                        else -> items(response.withdrawals.size, key = { response.withdrawals[it].ref }) { WithdrawalRow(response.withdrawals[it]) }
                    }
                }
                // Added in every case, even when walletTab matches neither tab.
                item { LastItem() }
            }
        }
    }
}
