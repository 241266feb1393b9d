package de.zenvovo.android.util.tracking.analytics;

import android.app.Activity;

public class AnalyticsUtil {
	public static void trackEvent(Activity ctxt, String category, String action, String label, Long value) {
		// tracking is disabled, events are dropped
	}
	
	/**
	 * Use this function to tell tracking that the server is doing something weird
	 */
	public static void trackServerProblem(Activity context, String functionality, String wtf) {
		// Uses category "server problem", with functionality as the action and wtf as the label.
		trackEvent(context,"server problem",functionality,wtf,null);
	}
	
	public static void trackException(Activity context,Exception e,String extraInfo) {
		final String action=e.getMessage();
		String label="";
		if(extraInfo!=null) {
			label+=extraInfo+" ";
		}
		Long value=null;
		// The top stack frame supplies "class>method" as the label and its line number as the
		// value. Without a trace, the label holds only extraInfo.
		if ((e.getStackTrace()!=null) && (e.getStackTrace().length>0)) {
			final StackTraceElement ste=e.getStackTrace()[0];
			label+=ste.getClassName()+">"+ste.getMethodName();
			value=(long)ste.getLineNumber();
		}
		trackEvent(context, "exception_catch", action, label, value);
	}
}
