/*
 * Runs the app's top-level Compose flow: EarnApp first waits for the stored session, then
 * EarnAppContent shows either the signed-out AuthFlow or the signed-in SignedInShell, driven by
 * state holders handed down to it. Sign-in, expiry and account-switch callbacks launch helpers on
 * one coroutine scope and pass them those holders. A session-version key rebuilds the shell after
 * a switch. Deep links are read by whichever side is showing: signed out, only set-password and
 * join links are consumed; signed in, every link is consumed and mapped to a nav route. The shell
 * also runs push registration and picks its tabs by mode and account type.
 */
package `in`.galvivex.earn.ui

import android.Manifest
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.OndemandVideo
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.ListAlt
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.Session
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.push.PushManager
import `in`.galvivex.earn.ui.screens.ChangePasswordScreen
import `in`.galvivex.earn.ui.screens.DiwaliCelebrationOverlay
import `in`.galvivex.earn.ui.screens.DiwaliCelebrationState
import `in`.galvivex.earn.ui.screens.DoneScreen
import `in`.galvivex.earn.ui.screens.isDiwaliSeason
import `in`.galvivex.earn.ui.screens.ForgotPasswordScreen
import `in`.galvivex.earn.ui.screens.LoginScreen
import `in`.galvivex.earn.ui.screens.PrivacyPolicyScreen
import `in`.galvivex.earn.ui.screens.PublisherRegisterScreen
import `in`.galvivex.earn.ui.screens.RegisterScreen
import `in`.galvivex.earn.ui.screens.SetPasswordScreen
import `in`.galvivex.earn.ui.screens.TermsScreen
import `in`.galvivex.earn.ui.screens.WelcomeScreen
import kotlinx.coroutines.launch

/** A bottom tab: the route it opens, its label and icon. */
data class Tab(val route: String, val label: String, val icon: ImageVector)

/**
 * The app: loads the saved session, then shows the signed-out flow over [AuthRoute] or the
 * signed-in shell. A deep link waits until it can be opened and is consumed once.
 */
@Composable
fun EarnApp(api: EarnApi, session: Session, pendingDeepLink: Uri?, onDeepLinkConsumed: () -> Unit) {
    /**
     * One scope, tied to EarnApp's composition, runs the sign-in, expiry and switch helpers, so
     * their work outlives the screen that started it.
     */
    val scope = rememberCoroutineScope()
    /**
     * These holders live here and are handed down, so route and sign-in state survive
     * EarnAppContent switching between its branches.
     */
    val loggedInState = remember { mutableStateOf(false) }
    val authState = remember { mutableStateOf<AuthRoute>(AuthRoute.Welcome) }
    /**
     * Passed to the switch helper and used as the key around SignedInShell; a new value discards
     * the shell's remembered state, including its nav stack.
     */
    val sessionVersionState = remember { mutableIntStateOf(0) }
    var loaded by remember { mutableStateOf(false) }
    /**
     * Runs once: any non-null result from session.load counts as signed in, and loaded flips only
     * after the load returns.
     */
    LaunchedEffect(Unit) {
        loggedInState.value = session.load() != null
        loaded = true
    }
    /**
     * Nothing is drawn until then, so a user with a saved session does not see the welcome screen
     * first.
     */
    if (!loaded) return
    Box(Modifier.fillMaxSize()) {
        EarnAppContent(api, session, pendingDeepLink, onDeepLinkConsumed, scope, loggedInState, authState, sessionVersionState)
        UpdateDialog(api)
        // The festive greeting shows once per process while in season.
        var festive by remember { mutableStateOf(isDiwaliSeason() && !DiwaliCelebrationState.hasDismissed) }
        // Dismissing clears only this local flag; whether the overlay stays hidden when EarnApp is
        // composed again rests on DiwaliCelebrationState.hasDismissed.
        if (festive) DiwaliCelebrationOverlay { festive = false }
    }
}

/**
 * Picks the branch from loggedInState and wires each callback to a helper launched on the shared
 * scope.
 */
@Composable
private fun EarnAppContent(
    api: EarnApi,
    session: Session,
    pendingDeepLink: Uri?,
    onDeepLinkConsumed: () -> Unit,
    scope: kotlinx.coroutines.CoroutineScope,
    loggedInState: MutableState<Boolean>,
    authState: MutableState<AuthRoute>,
    sessionVersionState: androidx.compose.runtime.MutableIntState,
) {
    // The single sign-in path for login, both password screens and publisher sign-up: the helper
    // gets the token together with the auth route and signed-in holders.
    val signIn: (String) -> Unit = { token -> scope.launch { earnAppSignInSave(session, token, authState, loggedInState) } }
    if (loggedInState.value) {
        // Keying on the session version rebuilds the whole shell after an account switch instead
        // of reusing screens built for the previous account.
        key(sessionVersionState.intValue) {
            SignedInShell(
                api, session, pendingDeepLink, onDeepLinkConsumed,
                onExpired = { scope.launch { earnAppExpiredClear(session, loggedInState) } },
                onSwitched = { token -> scope.launch { earnAppSwitchedSave(session, token, sessionVersionState) } },
            )
        }
    } else {
        // An emailed set-password link and a referral's join link open their screens; any other
        // link waits for sign-in.
        LaunchedEffect(pendingDeepLink) {
            // A null link does nothing; the effect restarts whenever the pending link changes.
            val link = pendingDeepLink ?: return@LaunchedEffect
            val token = link.getQueryParameter("token")
            val route = when {
                // For example, /set-password?token=abc without a purpose opens SetPassword with
                // RESET; the same path without a token falls through unconsumed.
                link.path == "/set-password" && token != null -> AuthRoute.SetPassword(token, link.getQueryParameter("purpose") ?: "RESET")
                // ref is null when the join link carries none.
                link.path == "/join" -> AuthRoute.PublisherRegister(link.getQueryParameter("ref"))
                else -> return@LaunchedEffect
            }
            authState.value = route
            // The link is consumed only after a match, so an unmatched link stays pending for the
            // signed-in shell after sign-in.
            onDeepLinkConsumed()
        }
        AuthFlow(api, authState, signIn)
    }
}

/** The signed-out screens, one [AuthRoute] at a time. */
@Composable
private fun AuthFlow(api: EarnApi, authState: MutableState<AuthRoute>, signIn: (String) -> Unit) {
    // There is no back stack here: go replaces the single route, so each screen's back action is
    // wired to a fixed route.
    val go: (AuthRoute) -> Unit = { authState.value = it }
    val toWelcome = { go(AuthRoute.Welcome) }
    val toLogin = { go(AuthRoute.Login) }
    when (val route = authState.value) {
        AuthRoute.Welcome -> WelcomeScreen(
            onCreate = { go(AuthRoute.Register) },
            onLogin = toLogin,
            onTerms = { go(AuthRoute.Terms) },
            onPrivacy = { go(AuthRoute.Privacy) },
        )
        // Login can pass the typed identifier and password to the change-password route, which
        // carries them as fields.
        AuthRoute.Login -> LoginScreen(
            api, signIn,
            onForgot = { go(AuthRoute.Forgot) },
            onChangePassword = { identifier, password -> go(AuthRoute.ChangePassword(identifier, password)) },
            onRegister = { go(AuthRoute.Register) },
            onBack = toWelcome,
        )
        AuthRoute.Forgot -> ForgotPasswordScreen(api, onBack = toLogin)
        is AuthRoute.SetPassword -> SetPasswordScreen(api, route.token, route.purpose, onBack = toLogin, onDone = signIn)
        is AuthRoute.ChangePassword -> ChangePasswordScreen(api, route.identifier, route.password, onBack = toLogin, onDone = signIn)
        AuthRoute.Terms -> TermsScreen(onBack = toWelcome)
        AuthRoute.Privacy -> PrivacyPolicyScreen(onBack = toWelcome)
        // The message given on completion is carried in Registered and shown by DoneScreen, whose
        // button leads to login.
        AuthRoute.Register -> RegisterScreen(api, onBack = toWelcome, false, onDone = { go(AuthRoute.Registered(it)) })
        is AuthRoute.PublisherRegister -> PublisherRegisterScreen(api, route.ref, onBack = toWelcome, onSignedIn = signIn)
        is AuthRoute.Registered -> DoneScreen("Application submitted", route.message, "Back to login", toLogin)
    }
}

/** The signed-in shell: the NavHost over the routes and the bottom tabs. */
@Composable
private fun SignedInShell(
    api: EarnApi,
    session: Session,
    pendingDeepLink: Uri?,
    onDeepLinkConsumed: () -> Unit,
    onExpired: () -> Unit,
    onSwitched: (String) -> Unit,
) {
    // Remembered per shell instance, so the key in EarnAppContent gives each account a fresh nav
    // stack.
    val nav = rememberNavController()
    // The profile loads under the key me with onExpired passed along. While it is missing, or has
    // no account type, the type used below is AGENT.
    val me = rememberLoad(onExpired, key = "me") { apiCall { MeFetcher(api)() } }
    // The mode starts at ZERO_INVESTMENT each time the shell is built.
    var mode by remember { mutableStateOf(AppMode.ZERO_INVESTMENT) }
    val accountType = me.data?.agent?.accountType ?: "AGENT"
    // AppCtx is rebuilt when nav, accountType or mode changes. It carries a setter so screens can
    // change the mode, which rebuilds it in turn.
    val ctx = remember(nav, accountType, mode) { AppCtx(api, session, nav, accountType, onExpired, onSwitched, mode, { mode = it }) }
    // The digital-skills mode has the course pages for tabs; publishers get the campaigns page too.
    val tabs = if (mode == AppMode.DIGITAL_SKILLS) listOf(
        Tab("home", "Home", Icons.Outlined.Home),
        Tab("courses/live", "Live", Icons.Outlined.OndemandVideo),
        Tab("courses/leaderboard", "Leaderboard", Icons.Outlined.EmojiEvents),
        Tab("courses/wallet", "Earnings", Icons.Outlined.AccountBalanceWallet),
        Tab("settings", "More", Icons.Outlined.Settings),
    ) else listOfNotNull(
        Tab("home", "Home", Icons.Outlined.Home),
        Tab("leads", "Leads", Icons.Outlined.ListAlt),
        Tab("campaigns_web", "Campaigns", Icons.Outlined.Campaign).takeIf { ctx.isPublisher },
        Tab("wallet", "Wallet", Icons.Outlined.AccountBalanceWallet),
        Tab("settings", "More", Icons.Outlined.Settings),
    )
    // Null until the NavHost has a destination; for routes with arguments it is the pattern, such
    // as campaign/{id}.
    val current = nav.currentBackStackEntryAsState().value?.destination?.route
    PushSync(api)
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Box(Modifier.fillMaxWidth().weight(1f)) {
            NavHost(nav, "home") { routes(ctx) }
        }
        // The tab row shows only on tab routes: wallet shows it, campaign/{id} hides it, and
        // campaigns_web counts only when that tab is in the list.
        if (tabs.any { it.route == current }) {
            Box(Modifier.navigationBarsPadding()) { SignedInTabs(tabs, current ?: "", ctx) }
        }
    }
    // A link opens once the shell is up: a campaign, a support ticket, or the route its path names.
    LaunchedEffect(pendingDeepLink) {
        val link = pendingDeepLink ?: return@LaunchedEffect
        // Consumed before navigating, so a link whose route fails is dropped, not retried.
        onDeepLinkConsumed()
        val parts = link.pathSegments
        val route = when {
            // For example, /campaigns/abc becomes campaign/abc, /support/7 becomes ticket/7, and
            // /courses/live stays courses/live.
            parts.size == 2 && parts[0] == "campaigns" -> "campaign/${parts[1]}"
            parts.size == 2 && parts[0] == "support" -> "ticket/${parts[1]}"
            else -> parts.joinToString("/")
        }
        // A path that no route holds leaves the shell where it is.
        if (route.isNotBlank()) runCatching { nav.navigate(route) }
    }
}

/**
 * Registers this device for pushes once signed in and allowed to notify: at start, when the
 * user allows it (Android 13 asks once, unless dismissed), or on return from the system settings.
 */
@Composable
private fun PushSync(api: EarnApi) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Seeded from the current permission and held in state, so the resume check below acts only on
    // a change from denied to granted.
    var granted by remember { mutableStateOf(PushManager.isPermissionGranted(context)) }
    // Allowed starts push registration; refused records the prompt as dismissed, so later starts
    // do not ask again.
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { allowed ->
        granted = allowed
        if (allowed) scope.launch { enablePushNotifications(context, api) } else PushManager.setPromptDismissed(context, true)
    }
    // Once per shell: with permission it syncs at startup; without it, only Android 13 and above
    // can ask, and only if the prompt was never dismissed.
    LaunchedEffect(Unit) {
        if (granted) earnAppStartupPushSync(context, api)
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PushManager.isPromptDismissed(context)) {
            ask.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
    LifecycleResumeEffect(Unit) {
        // A permission granted elsewhere, such as in system settings, is picked up on resume,
        // flipped in state and synced once.
        if (!granted && PushManager.isPermissionGranted(context)) {
            granted = true
            scope.launch { earnAppPermissionPushSync(context, api) }
        }
        onPauseOrDispose {}
    }
}

/**
 * Declares every signed-in destination against the one AppCtx; routes that read arguments also
 * receive the back stack entry.
 */
private fun NavGraphBuilder.routes(ctx: AppCtx) {
    composable("home") { SignedInHomeRoute(ctx) }
    // category is an optional nullable query argument, so both campaigns and campaigns?category=x
    // reach this screen.
    composable(
        "campaigns?category={category}",
        listOf(navArgument("category") { type = NavType.StringType; nullable = true }),
        content = SignedInCampaignsScreen(ctx),
    )
    composable("campaign/{id}", content = SignedInCampaignDetailScreen(ctx))
    composable("leads", content = SignedInLeadsScreen(ctx))
    composable("lead/{id}") { LeadDetailRoute(ctx, it) }
    composable("wallet") { WalletRoute(ctx) }
    composable("notifications", content = SignedInNotificationsScreen(ctx))
    composable("support", content = SignedInSupportScreen(ctx))
    composable("ticket/{id}") { TicketRoute(ctx)(this, it) }
    composable("team") { TeamRoute(ctx) }
    composable("switch_account") { SwitchAccountRoute(ctx) }
    // A sent application waits for review; back from there returns to the accounts.
    composable("agent_apply", content = SignedInRegisterScreen(ctx.api, ctx.nav) {
        // The inclusive pop removes the form itself, leaving under_verification where the form was
        // on the stack.
        ctx.nav.navigate("under_verification") { popUpTo("agent_apply") { inclusive = true } }
    })
    // The public sign-up form, for someone else's agent account; it waits for review too.
    composable("register") {
        // Same pattern as agent_apply: the form leaves the stack as the review screen opens.
        RegisterRoute(ctx.api, ctx.nav) { ctx.nav.navigate("under_verification") { popUpTo("register") { inclusive = true } } }
    }
    composable("kyc_status") { KycStatusRoute(ctx)(this, it) }
    composable("under_verification") { UnderVerificationRoute(ctx)(this, it) }
    composable("settings") { SettingsRoute(ctx)(this, it) }
    composable("profile") { ProfileRoute(ctx) }
    composable("referral") { ReferralRoute(ctx)(this, it) }
    composable("policies") { PoliciesRoute(ctx)(this, it) }
    composable("terms") { TermsRoute(ctx.nav) }
    composable("publisher_terms") { PublisherTermsRoute(ctx.nav) }
    composable("privacy_policy") { PrivacyPolicyRoute(ctx.nav) }
    // path and title are both optional query arguments.
    composable(
        "web?path={path}&title={title}",
        listOf(navArgument("path") { nullable = true }, navArgument("title") { nullable = true }),
    ) { WebPathRoute(ctx)(this, it) }
    // The publisher-only Campaigns tab opens this route.
    composable("campaigns_web") { CampaignsRoute(ctx)(this, it) }
    // The course pages, under their portal paths so that links to them land here.
    composable("courses", content = SignedInDigitalSkillsWebScreen(ctx))
    // A second route name for the course area, drawn by its own screen function.
    composable("digital_skills", content = SignedInDigitalSkillsWebScreenAlt(ctx))
    composable("courses/live", content = SignedInLiveClassWebScreen(ctx))
    composable("courses/wallet", content = SignedInCourseEarningsWebScreen(ctx))
    composable("courses/leaderboard", content = SignedInLeaderboardWebScreen(ctx))
    composable("courses/affiliate", content = SignedInAffiliateWebScreen(ctx))
    composable("live_classes") { LiveClassesRoute(ctx)(this, it) }
    composable("leaderboard") { LeaderboardRoute(ctx)(this, it) }
    composable("skill_plans") { SkillPlansRoute(ctx)(this, it) }
    composable("affiliate") { AffiliateRoute(ctx)(this, it) }
}
