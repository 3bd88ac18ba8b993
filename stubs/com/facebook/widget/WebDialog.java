/*
 * Shows an AlertDialog listing each parameter as "key: value"; Send saves the parameters through
 * Request.add, so a later graph GET of the answered id finds them.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's web dialog (a sign-in service): a dialog listing its parameters
 * with Send and Cancel. Send keeps the post or request in the graph under a new id and answers
 * that id; Cancel answers FacebookOperationCanceledException.
 */
public class WebDialog {
	private final AlertDialog dialog;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context, final Bundle parameters, final String answerKey, final OnCompleteListener listener) {
		final Map<String, Object> values = new HashMap<String, Object>();
		StringBuilder text = new StringBuilder();
		for (String key : parameters.keySet()) {
			values.put(key, parameters.get(key));
			text.append(key).append(": ").append(parameters.get(key)).append('\n');
		}
		dialog = new AlertDialog.Builder(context).setMessage(text)
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						Bundle answer = new Bundle();
						answer.putString(answerKey, Request.add(values));
						listener.onComplete(answer, null);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						listener.onComplete(new Bundle(), new FacebookOperationCanceledException("Cancelled"));
					}
				}).create();
	}

	public void show() {
		dialog.show();
	}

	private static class Builder<T extends Builder<T>> {
		private final Context context;
		private final Bundle parameters;
		private final String answerKey;
		private OnCompleteListener listener;

		Builder(Context context, Bundle parameters, String answerKey) {
			this.context = context;
			this.parameters = parameters;
			this.answerKey = answerKey;
		}

		@SuppressWarnings("unchecked")
		public T setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return (T) this;
		}

		public WebDialog build() {
			return new WebDialog(context, parameters, answerKey, listener);
		}
	}

	public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
		/**
		 * The session argument is ignored here, unlike the SDK, whose dialogs use its access
		 * token.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, parameters, "request");
		}
	}

	public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, parameters, "post_id");
		}
	}
}
