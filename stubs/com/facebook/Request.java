package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's graph request (a sign-in service). Requests are answered on the
 * main thread from an in-memory graph that the host fills: GET of a known path gives its object,
 * DELETE removes it; an unknown path or a session that is not open gives an error.
 */
public class Request {
	public static final Map<String, JSONObject> graph = new HashMap<String, JSONObject>();
	private static int nextId = 1;

	private final Session session;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCompleted(execute());
			}
		});
	}

	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			request.executeAsync();
		}
	}

	private Response execute() {
		JSONObject object = graph.get(graphPath);
		if (session == null || !session.isOpened() || object == null) {
			return new Response(null, new FacebookRequestError("No graph object at " + graphPath));
		}
		if (httpMethod == HttpMethod.DELETE) {
			graph.remove(graphPath);
			object = new JSONObject(Collections.singletonMap("success", true));
		}
		return new Response(new GraphObject(object), null);
	}

	public static String add(Map<String, Object> values) {
		String id = "stub" + nextId++;
		graph.put(id, new JSONObject(values));
		return id;
	}
}
