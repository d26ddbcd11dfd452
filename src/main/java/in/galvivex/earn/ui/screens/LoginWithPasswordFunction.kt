package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/**
 * Zero-argument callable that forwards the captured state holders, api and callback to
 * loginWithPassword on every invoke. The name and signature string identify that target for
 * reflection and equality.
 */
internal class LoginWithPasswordFunction(
    private val scope: CoroutineScope,
    private val identifier: MutableState<String>,
    private val error: MutableState<String?>,
    private val password: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val api: EarnApi,
    private val onLoggedIn: (String) -> Unit,
) : FunctionReferenceImpl(
    0,
    Intrinsics.Kotlin::class.java,
    "loginWithPassword",
    "LoginScreen\$loginWithPassword(Lkotlinx/coroutines/CoroutineScope;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Lin/galvivex/earn/data/EarnApi;Lkotlin/jvm/functions/Function1;)V",
    0,
), kotlin.jvm.functions.Function0<Any?> {
    /**
     * State holders are passed rather than their values, so each call sees the current input.
     */
    override fun invoke() {
        loginWithPassword(
            scope = scope,
            identifier = identifier,
            error = error,
            password = password,
            busy = busy,
            api = api,
            onLoggedIn = onLoggedIn,
        )
    }
}
