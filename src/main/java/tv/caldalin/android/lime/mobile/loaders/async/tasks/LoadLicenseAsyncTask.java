/*
 * Downloads text from a URL on a background thread and passes it, with lines joined by HTML
 * breaks, to a LoadLicenseResponse callback. The callback is called inside doInBackground, so it
 * runs on the worker thread. It is skipped when the URL is malformed or when opening or reading
 * the connection throws an IOException.
 */
package tv.caldalin.android.lime.mobile.loaders.async.tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class LoadLicenseAsyncTask extends AsyncTask<Void, Void, Void> {

	private String url;
    private LoadLicenseResponse loadLicenseResponse;

    public interface LoadLicenseResponse {
        void getResult(String result);
    }

	public LoadLicenseAsyncTask(String url, LoadLicenseResponse response) {
		this.url = url;
        loadLicenseResponse = response;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			URL url = new URL(this.url);
			URLConnection conn = url.openConnection();
			InputStream in = conn.getInputStream();
			String license = convertStreamToString(in);
			loadLicenseResponse.getResult(license);
		} catch (MalformedURLException e) {
			Log.v("MESSAGE SHOW LICENSE", "MALFORMED URL EXCEPTION");
		} catch (IOException e) {
			Log.e(e.getMessage(), e.toString());
		}

		return null;
	}

	private String convertStreamToString(InputStream inputStream) throws UnsupportedEncodingException {
		StringBuilder total = new StringBuilder();
		String line;
		BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

		try {
			while ((line = r.readLine()) != null) {
				// Each line gets a trailing break, so the input a, newline, b becomes a<br>b<br>;
				// a read error stops the loop, and the text gathered so far is returned.
				total.append(line + "<br>");
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				// The stream is closed on every path; a failure to close is only printed.
				inputStream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		return total.toString();
	}
}
