/*
 * Robolectric test of WebViewActivity against a local HttpServer. The activity is started with a
 * "url" extra, and its WebView must load that URL with JavaScript on. An in-page link must stay in
 * the same WebView, and Back must go back once in the history before the activity finishes.
 */
package com.rentevo.restaurant.glo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J68: the web page screen shows the page it is given; Back walks the page history first. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest
{
	@Test
	public void showsPageAndBackGoesThroughHistoryFirst() throws Exception
	{
		// Port 0 lets the system pick a free port; the real one is read back from getAddress()
		// below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Every path gets the same small page, so both /review and /next answer.
			byte[] page = "<html><a href='/next'>next</a></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		try
		{
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/review";
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
			ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
			WebViewActivity activity = controller.get();
			WebView webView = (WebView) activity.findViewById(R.id.webview);
			assertEquals(url, webView.getUrl());
			assertTrue(webView.getSettings().getJavaScriptEnabled());
			// Robolectric's WebView keeps no history of its own: record each load as a browser would.
			shadowOf(webView).pushEntryToHistory(url);

			// A link followed inside the page stays in this WebView.
			String next = url.replace("/review", "/next");
			// True means the activity's WebViewClient handled the link itself by loading it in
			// this WebView, which the URL check then confirms.
			assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next));
			assertEquals(next, webView.getUrl());
			shadowOf(webView).pushEntryToHistory(next);

			assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals(1, shadowOf(webView).getGoBackInvocations());
			assertFalse(activity.isFinishing());

			// With the history stepped back there is nothing left to go back to, so this Back
			// finishes the activity.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(activity.isFinishing());
		}
		finally
		{
			// Stopped with no delay, even when an assertion has failed.
			server.stop(0);
		}
	}
}
