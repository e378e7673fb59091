package tunein.network.requestfactory;

import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.AnalyticsSettings;
import tunein.analytics.CrashReporter;
import tunein.analytics.metrics.MetricReport;
import tunein.base.network.parser.IgnoredResponseParser;
import tunein.base.network.request.BaseRequest;
import tunein.library.opml.Opml;
import tunein.log.LogHelper;
import tunein.model.common.OpmlResponseObject;
import tunein.model.report.EventReport;
import tunein.network.request.FormReportRequest;
import tunein.network.request.RequestTrackingCategory;
import tunein.network.response.OpmlUtil;

/**
 * Handles building requests for the different report types.
 * 
 */
public class ReportRequestFactory {
  // ////////////////////////////////////////////////////////////////////////////////////////////
  // Class data
  // ////////////////////////////////////////////////////////////////////////////////////////////
  private static final String DEFAULT_CHARSET = "UTF-8";
  /**
   * Metric records are posted to this path under the report base URL, not under the OPML URL used
   * for event reports.
   */
  private static final String METRIC_REPORT_ENDPOINT = "/reports/metrics/";
  private static final String METRIC_REPORT_KEY;
  /**
   * Any character outside letters, digits, space, parentheses, underscore, dot, plus and hyphen is
   * removed by replaceAll(""). For example, "a/b:c|d" becomes "abcd".
   */
  private static final Pattern SANITIZER = Pattern.compile("[^- ()_.a-zA-Z0-9+-]");

  static {
    // The key is URL-encoded once at class load so every metric record can reuse it. It stays null
    // if the charset lookup fails and the crash reporter does not throw.
    String encodedKey = null;
    try {
      encodedKey = URLEncoder.encode("report", DEFAULT_CHARSET);
    } catch (final UnsupportedEncodingException e) {
      CrashReporter.logExceptionOrThrowIfDebug("Failed to find charset", e);
    }
    METRIC_REPORT_KEY = encodedKey;
  }

  private static final String EVENT_REPORT_ENDPOINT = "Report.ashx";

  private static final String LOG_TAG = ReportRequestFactory.class.getSimpleName();

  // ////////////////////////////////////////////////////////////////////////////////////////////
  // Methods
  // ////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Build the form parameter that represents the contents of a record in an event report record.
   * 
   * @param category The category associated with the event.
   * @param action The action associated with the event.
   * @param label The label associated with the event.
   * @param value The value associated with the event.
   * @return The event report record string.
   */
  static String serializeEventReport(final String category, final String action,
      final String label, final Integer value) {

    // The category must be specified.
    if (category == null) {
      Log.w(LOG_TAG, "A category must be specified");
      return null;
    }

    // Fields are joined with '|' in the fixed order category, action, label, value. A missing
    // middle field still leaves its slot, so the value keeps its position: ("c", null, null, 5)
    // gives "c|||5", ("c", "a", null, 5) gives "c|a||5" and ("c", null, null, null) gives "c".
    final StringBuilder builder = new StringBuilder();
    builder.append(category);

    if (action != null) {
      builder.append("|" + action);
    } else if (label != null) {
      // If a label is specified then the action must be as well.
      Log.w(LOG_TAG, "If a label is specified, then an action must also be specified.");
      // A label with no action yields null. buildEventReportFormBody then reports this as a
      // serialization failure.
      return null;

    } else if (value != null) {
      // An extra delimiter is needed if a value is specified.
      builder.append("|");
    }

    if (label != null) {

      // Strip disallowed characters from debug labels.
      String sanitizedLabel = label;
      // Only DEBUG-category labels are sanitized. Other labels are appended as given, including
      // any '|' they contain.
      if (AnalyticsConstants.EventCategory.DEBUG.toString().equals(category)) {
        sanitizedLabel = SANITIZER.matcher(label).replaceAll("");
      }

      builder.append("|" + sanitizedLabel);
    } else if (value != null) {
      // An extra delimiter is needed if a value is specified.
      builder.append("|");
    }

    if (value != null) {
      builder.append("|" + value.toString());
    }

    return builder.toString();
  }

  /**
   * @param input A String to process.
   * @return The input if it is not null or the empty string.
   */
  private String emptyIfNull(final String input) {
    return (input == null) ? "" : input;
  }

  /**
   * Handle a request to generate a report from an invalid report.
   * 
   * @param errorMessage An error message describing the issue.
   */
  private void handleInvalidReport(final String errorMessage) {
    Log.w(LOG_TAG, "Invalid report: " + errorMessage);
  }

  /**
   * Produce a metric report record for the provided metric object.
   * 
   * @param metric The metric to create a record for.
   * @return The metric report record.
   */
  private String serializeMetricReport(MetricReport metric) {
    // The record always has six '|'-separated fields: category, name, label, samples, sum, max.
    // Null strings become empty, so a metric with only samples 3, sum 10 and max 7 gives
    // "|||3|10|7". Unlike event labels, the label is always sanitized here.
    final StringBuilder builder = new StringBuilder();
    builder.append(emptyIfNull(metric.getCategory()));
    builder.append("|");
    builder.append(emptyIfNull(metric.getName()));
    builder.append("|");
    builder.append(SANITIZER.matcher(emptyIfNull(metric.getLabel())).replaceAll(""));
    builder.append("|");
    builder.append(metric.getSamples());
    builder.append("|");
    builder.append(metric.getSum());
    builder.append("|");
    builder.append(metric.getMax());
    return builder.toString();
  }

  /**
   * Build the Uri for the event report.
   * 
   * @param category Category of the event reports.
   * @param guideId Guide id associated with the event reports, if any.
   * @param itemToken Item token associated with the event reports, if any.
   * @return The Uri for the event report endpoint.
   */
  private Uri buildEventReportUri(final String category, final String guideId,
      final String itemToken) {
    // Add the category ('c') and the ID, if there is one.
    final Uri.Builder uriBuilder = Uri.parse(Opml.getOpmlUrl()).buildUpon();
    uriBuilder.appendPath(EVENT_REPORT_ENDPOINT);
    // The category is always sent. The id and itemToken parameters are added only when they are
    // non-null.
    uriBuilder.appendQueryParameter("c", category);
    if (null != guideId) {
      uriBuilder.appendQueryParameter("id", guideId);
    }
    if (null != itemToken) {
      uriBuilder.appendQueryParameter("itemToken", itemToken);
    }
    final String uriString = uriBuilder.toString();
    return Uri.parse(Opml.getCorrectUrlImpl(uriString, false, true));
  }

  /**
   * Construct the form body for an event report request.
   * 
   * @param report The report to build from.
   * @return The event report request form body.
   */
  private Map<String, String> buildEventReportFormBody(final EventReport report) {

    // Validate the report.
    if (!report.isValid()) {
      handleInvalidReport("Validation failure");
      return null;
    }

    // Build the string representation of the content.
    final String body = serializeEventReport(report.getCategory(), report.getAction(),
        report.getLabel(), report.getValue());

    // We need a report record to continue.
    if (body == null) {
      handleInvalidReport("Serialization failure");
      return null;
    }

    // Capacity 1, because the form holds only the "event" entry.
    final Map<String, String> reportForm = new ArrayMap<String, String>(1);
    reportForm.put("event", body);
    return reportForm;
  }

  /**
   * Construct the form body for a metric report request.
   * 
   * @param metrics The metrics to build from.
   * @return The metric report request form body.
   */
  private String buildMetricReportFormBody(final List<MetricReport> metrics) {
    final StringBuilder builder = new StringBuilder();

    // Each record becomes "report=<encoded record>&", so the body ends with '&'. An empty list
    // gives an empty string, not null.
    try {
      for (MetricReport metric : metrics) {
        builder.append(METRIC_REPORT_KEY);
        builder.append('=');
        final String encodedBody = URLEncoder.encode(serializeMetricReport(metric), DEFAULT_CHARSET);
        builder.append(encodedBody);
        builder.append('&');
      }
    } catch (final UnsupportedEncodingException e) {
      // Null signals failure, and buildMetricReportRequest then returns null.
      LogHelper.w(LOG_TAG, "Charset issue", e);
      return null;
    }

    return builder.toString();
  }

  /**
   * Returns null when the report fails validation or serialization, so callers must check the
   * result before sending it.
   */
  public BaseRequest<OpmlResponseObject> buildEventRequest(final EventReport report) {

    // Event reports always use the "eventlist" category. The URL is built before the form is
    // validated.
    final String url = buildEventReportUri("eventlist", report.getGuideId(), report.getItemToken())
        .toString();
    final Map<String, String> reportForm = buildEventReportFormBody(report);

    // Cannot continue without a form body.
    if (reportForm == null) {
      return null;
    }

    return new FormReportRequest(url, RequestTrackingCategory.EVENT_REPORT,
        OpmlUtil.getParser(), reportForm);
  }

  /**
   * Returns null only if encoding fails. An empty metrics list still produces a request, with an
   * empty body.
   */
  public BaseRequest<Void> buildMetricReportRequest(List<MetricReport> metrics) {
    final String body = buildMetricReportFormBody(metrics);
    
    // Cannot continue without a form body.
    if (body == null) {
      return null;
    }

    final String url = Opml.getCorrectUrlImpl(AnalyticsSettings.getReportBaseUrl()
        + METRIC_REPORT_ENDPOINT, false, false);

    return new FormReportRequest(url, RequestTrackingCategory.METRIC_REPORT,
        new IgnoredResponseParser(), body, false);
  }
}
