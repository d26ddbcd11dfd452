package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import `in`.galvivex.earn.data.CampaignCard
import `in`.galvivex.earn.ui.AppCtx

internal class CampaignItemContent(
	private val items: List<CampaignCard>,
	private val ctx: AppCtx,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
	override operator fun invoke(
		scope: LazyItemScope,
		i: Int,
		composer: Composer,
		changed: Int,
	) {
		var dirty = changed
		sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
		// Bits 6 hold the scope's state: 4 marks it changed, 2 unchanged; it is checked only when
		// the caller left those bits unset.
		if (changed and 6 == 0) {
			dirty = dirty or (if (composer.changed(scope)) 4 else 2)
		}
		// Likewise bits 48 hold the index: 32 means changed, 16 unchanged.
		if (changed and 48 == 0) {
			dirty = dirty or (if (composer.changed(i)) 32 else 16)
		}
		// Skip the item only when none of its inputs changed and the composer allows skipping.
		if (dirty and 147 != 146 || !composer.skipping) {
			if (isTraceInProgress()) {
				traceEventStart(
					-632812321,
					dirty,
					-1,
					"androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
				)
			}
			// Throws if i falls outside items.
			val card = items.get(i)
			composer.startReplaceGroup(845018186)
			// Each start needs its matching end, inner group closed first, or the composer's group
			// structure breaks.
			composer.startReplaceGroup(2105469098)
			// The click handler is remembered and recreated only when ctx or the card changes.
			val invalid = composer.changedInstance(ctx) or composer.changed(card)
			var remembered = composer.rememberedValue()
			if (invalid || remembered === Composer.Empty) {
				remembered = CampaignClickAction(ctx, card)
				composer.updateRememberedValue(remembered)
			}
			val onClick = remembered as Function0<Unit>
			composer.endReplaceGroup()
			CampaignRow(card, onClick, composer, 0)
			composer.endReplaceGroup()
			if (isTraceInProgress()) {
				traceEventEnd()
			}
		} else {
			composer.skipToGroupEnd()
		}
	}
}
