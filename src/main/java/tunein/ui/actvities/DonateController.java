/*
 * Decides whether a station donation can be offered, handles the donate tap, and fills in the
 * donate view. canDonate and onDonate both rely on canDonateViaWeb, the only donation route here.
 * onDonate reports a DONATE/TAP event before checking anything; donateViaWeb then reports
 * DONATE/SELECT/WEB and opens the model's donation URL. adaptView works apart from the others and
 * only sets the label text and visibility.
 */
package tunein.ui.actvities;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.TuneInEventReporter;
import tunein.library.R;
import tunein.model.report.EventReport;
import tunein.player.TuneInStationDonate;

import utility.Utils;
import utility.ViewHolder;

public class DonateController {

	/**
	 * Null-safe wrapper: a null model counts as unable to donate.
	 */
	private boolean canDonateViaWeb(TuneInStationDonate model) {
		if (model != null && model.canDonateViaWeb()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false without reporting when guideId is empty, the model is null or its URL is
	 * empty; otherwise the result is whatever Utils.launchUrl returns. A null context throws
	 * before any other check.
	 */
	private boolean donateViaWeb(Context context, String guideId, TuneInStationDonate model) {
		if (context == null) {
			throw new IllegalArgumentException("context");
		}
		if (TextUtils.isEmpty(guideId)) {
			return false;
		}
		if (model == null) {
			return false;
		}
		String donationUrl = model.getDonationUrl();
		if (!TextUtils.isEmpty(donationUrl)) {
			new TuneInEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.DONATE, AnalyticsConstants.EventAction.SELECT, AnalyticsConstants.EventLabel.WEB).withGuideId(guideId));
			return Utils.launchUrl(context, donationUrl);
		}
		return false;
	}

	/**
	 * Throws on a null context even though the context is not otherwise used. An allowDonations
	 * value of false overrides whatever the model allows.
	 */
	public boolean canDonate(Context context, boolean allowDonations, TuneInStationDonate model) {
		if (context == null) {
			throw new IllegalArgumentException("context");
		}
		if (!allowDonations) {
			return false;
		}
		if (model == null) {
			return false;
		}
		if (canDonateViaWeb(model)) {
			return true;
		}
		return false;
	}

	/**
	 * The tap event is reported even when the model is null, and the boolean from donateViaWeb is
	 * discarded.
	 */
	public void onDonate(Context context, String utmContent, String guideId, TuneInStationDonate model) {
		new TuneInEventReporter().reportEvent(EventReport.create(AnalyticsConstants.EventCategory.DONATE, AnalyticsConstants.EventAction.TAP).withGuideId(guideId));
		if (model == null) {
			return;
		}
		if (canDonateViaWeb(model)) {
			donateViaWeb(context, guideId, model);
		}
		return;
	}

	public void adaptView(View view, TuneInStationDonate model, boolean show) {
		if (view == null) {
			return;
		}
		// Caches a ViewHolder in the view's tag on first use so later calls reuse the looked-up
		// TextView; a tag of another type would make this cast throw.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder<>(view, new int[] { R.id.customText }, null);
			view.setTag(holder);
		}
		TextView textView = holder.getTextView(R.id.customText);
		if (textView != null) {
			String text = null;
			if (model != null) {
				text = model.getDonationText();
			}
			// Falls back to the txtDonateToStation string when the model is null or its text is
			// empty.
			if (!TextUtils.isEmpty(text)) {
				textView.setText(text);
			} else {
				textView.setText(textView.getContext().getString(R.string.txtDonateToStation));
			}
		}
		// Visibility follows only show; the text is still updated when the view is hidden.
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
