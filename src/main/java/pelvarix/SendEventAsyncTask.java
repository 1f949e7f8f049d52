/*
 * Sends one event URL as a GET request on AsyncTask's background thread and logs the HTTP status.
 * The response body is never read, and the task gives no result.
 */
package pelvarix;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public class SendEventAsyncTask extends AsyncTask<URL, Void, Void>
{
    protected Void sendRequest(URL... params)
    {

        int response = 0;
        HttpURLConnection urlConnection = null;
        if ((params == null) || (params.length < 1))
        {
            PelvarixLogger.logError("SendEventAsyncTask", "(params ==  null || params.length < 1 in doInBackground");
        }

        try
        {
            urlConnection = (HttpURLConnection) params[0].openConnection();

            // A 10-second read limit and a 15-second connect limit stop a stalled server from
            // holding the background thread indefinitely.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            PelvarixLogger.logDebug("SendEventAsyncTask", "call  urlConnection.connect();");

            urlConnection.connect();
            // getResponseCode waits for the server's reply; the code is only logged, not acted on.
            response = urlConnection.getResponseCode();

            PelvarixLogger.logDebug("SendEventAsyncTask", "The response is: " + response);
        }
        catch (Exception e)
        {
            // Any network failure is logged and the event is dropped, with no retry.
            PelvarixLogger.logException("SendEventAsyncTask", "throw Exception e:", e);
            return null;
        }
        finally
        {
            // The finally block releases the connection on both the success and the failure path.
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }



        return null;
    }

    @Override
    protected Void doInBackground(URL... params) {
        return sendRequest(params);
    }
}
